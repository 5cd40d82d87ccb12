/*
 * Shows the user's cumulative earnings above a paged commission list with pull-to-refresh and
 * load-more. initData subscribes to three DispenseVM LiveData streams before starting the first
 * loads, so results land in showCumulativeEarnings, onDataLoaded or showError. loadPage and
 * onDataLoaded share page and isRefresh: loadPage records whether the pending response replaces or
 * extends the list, and onDataLoaded reads that flag when the list arrives. A refresh reloads the
 * earnings and page 1, while load-more fetches only the next commission page.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.CommissionListEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.EarningsInfoEntity
import com.dortalor.tuanpin.other.VerticalSpaceDecoration
import com.dortalor.tuanpin.ui.adapter.IncomeStatisticsAdapter
import com.dortalor.tuanpin.viewmodel.DispenseVM

import app.util.DensityUtil
import aop.CheckLogin
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshEvent

/**
 *    dsec : 收益统计
 */

class IncomeStatisticsActivity : AppActivity() {

    private var adapter: IncomeStatisticsAdapter? = null

    private val dispenseVM by lazy { ViewModelProvider(this).get(DispenseVM::class.java) }

    /**
     * Page number most recently requested. It starts at 1 and is reset to 1 on every refresh.
     */
    private var page = 1
    /**
     * Mode of the pending commission request. loadPage writes it and onDataLoaded reads it to
     * choose between setList and addData.
     */
    private var isRefresh = true

    companion object {

        // Woven by the login aspect: opens the login screen instead when no user is signed in
        @CheckLogin
        fun start(context: Context) {
            context.startActivity(Intent(context, IncomeStatisticsActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_income_statistics
    }

    override fun initView() {
        val verticalSpaceDecoration = VerticalSpaceDecoration()
        verticalSpaceDecoration.setColor(ContextCompat.getColor(this,R.color.color_F5F5F5))
            .setSize(resources.getDimension(R.dimen.score_record_divider))
            .setOffset(DensityUtil.dp2px(this,1f))
        findViewById<RecyclerView>(R.id.rv_income).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_income).addItemDecoration(verticalSpaceDecoration)
        // Starts with no data, so the layout_empty view shows until a page arrives.
        adapter = IncomeStatisticsAdapter(null)
        findViewById<RecyclerView>(R.id.rv_income).adapter = adapter
         adapter?.setEmptyView(R.layout.layout_empty)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshListener {
            onRefresh(it)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnLoadMoreListener {
            onLoadMore(it)
        }
    }

    override fun initData() {

        // Null earnings values are ignored, which leaves the previous total on screen.
        dispenseVM.earningsInfo.observe(this) { it?.let { showCumulativeEarnings(it) } }
        dispenseVM.commissionList.observe(this) { onDataLoaded(it) }
        dispenseVM.generalError.observe(this) { showError(it) }

        showLoadingDialog()
        dispenseVM.loadEarningsInfo(false)
        loadPage(true)
    }

    /**
     * 刷新回调
     *
     *
     */
    private fun onRefresh(event: RefreshEvent) {
        dispenseVM.loadEarningsInfo(false)
        loadPage(true)
    }

    /**
     * 加载更多回调
     */
    private fun onLoadMore(event: RefreshEvent) {
        loadPage(false)
    }


    private fun onDataLoaded(nullable: List<CommissionListEntity>?) {
        // Every response, whether it has items or is empty, closes the loading dialog and ends any
        // running refresh animation.
        dismissLoadingDialog()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        // A null or empty page marks the end of the data. The footer shows no more data, and
        // load-more stays off until the next refresh resets it.
        if (nullable.isNullOrEmpty()) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            return
        }
        // A refresh replaces the whole list and load-more appends to it. For example, after one
        // refresh and two load-mores the list holds pages 1, 2 and 3 in order.
        if (isRefresh) {
            adapter?.setList(nullable)
        } else  {
            adapter?.addData(nullable)
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        }

    }


    private fun showCumulativeEarnings(entity: EarningsInfoEntity) {
        findViewById<TextView>(R.id.tv_cumulativeEarnings).text = entity.cumulativeEarnings
    }

    /**
     * Both refresh and load-more are finished because the error does not say which request failed.
     */
    private fun showError(it: DataResult.Error) {
        dismissLoadingDialog()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        showToast(it.errorMessage)
    }

    private fun loadPage(isRefresh: Boolean) {
        this.isRefresh = isRefresh
        if (isRefresh) {
            page = 1
            // Clears any earlier no-more-data state, so load-more works again after a fresh page
            // 1.
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        } else {
            // Load-more advances from the last requested page, for example from 1 to 2 after the
            // first refresh.
            page += 1
        }
        dispenseVM.loadCommissionList(page)
    }
}
