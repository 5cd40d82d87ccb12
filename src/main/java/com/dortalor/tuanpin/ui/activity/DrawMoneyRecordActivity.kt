/*
 * Shows a paged list of draw records from WalletVM, optionally filtered by a picked date, with
 * sticky headers. loadRecords records the mode and page, then asks WalletVM for that page. The
 * single drawRecords observer uses the stored mode to either replace or append the adapter data,
 * and it feeds the same items to the header decoration. An error shows a toast and a retry view
 * that reloads from page 1.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.dialog.DateDialogBuilder
import app.ui.host.StatusHost
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.other.StickHeaderDecoration
import com.dortalor.tuanpin.ui.adapter.DrawMoneyRecordAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.WalletVM
import kotlinx.android.synthetic.main.activity_draw_money_record.*

class DrawMoneyRecordActivity : AppActivity(), StatusHost {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DrawMoneyRecordActivity::class.java))
        }
    }

    // Created on first access, so the observers in initData and every later loadRecords call share
    // one activity-scoped WalletVM.
    private val walletVm by lazy { ViewModelProvider(this)[WalletVM::class.java] }

    private var adapter: DrawMoneyRecordAdapter? = null
    private var stickHeaderDecoration: StickHeaderDecoration? = null

    // Reset to 1 on refresh and incremented before each load-more, so the first load-more asks for
    // page 2.
    private var page = 1
    // Holds the mode of the latest request, because the shared observer cannot tell on its own
    // whether to replace or append the list.
    private var isRefresh = true
    // Empty until a date is picked, and sent unchanged with every page request after that.
    private var selectedDate = ""

    override fun getStatusLayout(): StatusLayout =
        findViewById(R.id.layout_status)

    override fun getLayoutId(): Int {
        return R.layout.activity_draw_money_record
    }

    override fun initData() {
        walletVm.drawRecords.observe(this) {
            hideLoading()
            refresh_layout.finishRefresh()
            // The decoration's list grows with each page and is cleared only on refresh, so it
            // tracks the adapter's full data.
            stickHeaderDecoration?.list?.addAll(it)
            if (isRefresh) {
                adapter?.setList(it)
            } else {
                adapter?.addData(it)
            }
            // A null or empty page ends paging until the next refresh calls setNoMoreData(false).
            if (it.isNullOrEmpty()) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            } else {
                refresh_layout.finishLoadMore()
            }
        }
        walletVm.generalError.observe(this) {
            showToast(it.errorMessage)
            showNetworkError { loadRecords(true) }
        }
        showLoading()
        loadRecords(true)
    }

    override fun initView() {
        titleBar.rightView.singleClick {
            DateDialogBuilder(this)
                .setTitle("选择日期")
                .setListener { dialog, year, month, day ->
                    selectedDate = "$year-$month-$day"
                    // A new date restarts paging from page 1 with the new filter.
                    loadRecords(true)
                }
                .show()
        }
        rv_record.layoutManager = LinearLayoutManager(this)
        // Starts empty and is filled by the drawRecords observer.
        stickHeaderDecoration = StickHeaderDecoration(this, arrayListOf())
        rv_record.addItemDecoration(stickHeaderDecoration!!)
        adapter = DrawMoneyRecordAdapter(null)
        rv_record.adapter = adapter
        adapter?.setEmptyView(R.layout.layout_empty)
        refresh_layout.setOnLoadMoreListener {
            loadRecords(false)
        }
    }

    private fun loadRecords(isRefresh: Boolean) {
        this.isRefresh = isRefresh
        if (isRefresh) {
            page = 1
            // Cleared before the request so the first page is not added to stale headers.
            stickHeaderDecoration?.list?.clear()
            refresh_layout.setNoMoreData(false)
        } else {
            page++
        }
        walletVm.loadSearchRecords(selectedDate, page)
    }
}
