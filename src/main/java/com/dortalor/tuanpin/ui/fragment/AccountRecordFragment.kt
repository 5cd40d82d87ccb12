/*
 * Shows a paged list of wallet records with sticky headers. It loads them through a
 * fragment-scoped WalletVM and reloads whenever the activity-scoped WalletVM publishes a new date.
 * newInstance stores the page type and record type as arguments, and initView reads them back and
 * wires the list and load-more. initObservers subscribes to the date, the records and the errors,
 * then starts the first load. loadData handles refresh, load-more and retry; the records observer
 * replaces or appends rows based on the isRefresh flag that loadData last stored.
 */
package com.dortalor.tuanpin.ui.fragment

import app.ui.host.StatusHost
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.enums.MoneyChangeTypeEnum
import com.dortalor.tuanpin.entity.enums.RecordPageTypeEnum
import com.dortalor.tuanpin.other.StickHeaderDecoration
import com.dortalor.tuanpin.ui.adapter.AccountRecordAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.WalletVM
import kotlinx.android.synthetic.main.fragment_account_record.*
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshEvent

class AccountRecordFragment : AppFragment<AppActivity>(), StatusHost {

    /**
     * For the RECHARGE_DRAW page this value goes to the view model unchanged; on other pages 0, 1
     * and 2 mean all, income and expenditure.
     */
    private var recordType = 0
    private var accountAdapter: AccountRecordAdapter? = null
    private var stickHeaderDecoration: StickHeaderDecoration? = null
    /**
     * One-based page number: refresh resets it to 1 and load-more increments it before the
     * request.
     */
    private var page = 1
    /**
     * Written by loadData and read by the records observer, so each response is treated by the
     * most recent call's mode.
     */
    private var isRefresh = true
    /**
     * Filled from the activity's currentDate and empty until a date arrives.
     */
    private var keyword = ""

    /**
     * 页面类型（充值提现，余额变化）
     */
    private var pageType = ""

    override fun getLayoutId() = R.layout.fragment_account_record

    companion object {
        private const val KEY_PAGE_TYPE = "KEY_PAGE_TYPE"
        private const val KEY_RECORD_TYPE = "KEY_RECORD_TYPE"

        fun newInstance(pageType: String, recordType: Int): AccountRecordFragment {
            return AccountRecordFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_PAGE_TYPE, pageType)
                    putInt(KEY_RECORD_TYPE, recordType)
                }
            }
        }
    }

    override fun initView() {
        // Throws if the fragment was created without the page-type argument that newInstance
        // supplies.
        pageType = arguments?.getString(KEY_PAGE_TYPE)!!
        recordType = arguments?.getInt(KEY_RECORD_TYPE) ?: 0
        rv_record.layoutManager = LinearLayoutManager(requireContext())
        // Starts empty; the records observer fills it and each refresh clears it.
        stickHeaderDecoration = StickHeaderDecoration(requireContext(), arrayListOf())
        rv_record.addItemDecoration(stickHeaderDecoration!!)
        accountAdapter = AccountRecordAdapter(null)
        rv_record.adapter = accountAdapter
        accountAdapter?.setEmptyView(R.layout.empty_layout)
        refresh_layout.setOnLoadMoreListener { onLoadMore(it) }
    }

    private fun onLoadMore(it: RefreshEvent) {
        loadData(false)
    }

    /**
     * Same class as activityWalletVm but a separate instance, so this fragment's record results
     * are not shared with sibling fragments.
     */
    private val fragmentWalletVm: WalletVM by lazy {
        ViewModelProvider(this).get(WalletVM::class.java)
    }

    private val activityWalletVm: WalletVM by lazy {
        ViewModelProvider(requireActivity()).get(WalletVM::class.java)
    }

    override fun initObservers() {
        also {
            // A newly observed LiveData delivers its current value, so an existing date triggers
            // the first refresh here.
            activityWalletVm.currentDate.observe(this) {
                keyword = it
                loadData(true)
            }
            fragmentWalletVm.walletRecords.observe(this) {
                dismissLoadingDialog()
                showComplete()
                refresh_layout.finishRefresh()
                // Keeps every loaded page so the headers cover all rows on screen.
                stickHeaderDecoration?.list?.addAll(it)
                if (isRefresh) accountAdapter?.setList(it) else accountAdapter?.addData(it)
                // An empty page ends paging until the next refresh.
                if (it.isNullOrEmpty()) refresh_layout.finishLoadMoreWithNoMoreData() else refresh_layout.finishLoadMore()

            }
            fragmentWalletVm.generalError.observe(this) {
                showToast(it.errorMessage)
                showNetworkError(this::onRetry)
            }
        }



        showLoading()
        // Loads directly only when no date exists; otherwise the date observer has already started
        // the load, which avoids a duplicate request.
        if (activityWalletVm.currentDate.value == null) loadData(true)
    }
    override fun getStatusLayout(): StatusLayout = layout_status

    private fun onRetry(layout: StatusLayout) {
        loadData(true)
    }


    private fun loadData(isRefresh: Boolean) {
        this.isRefresh = isRefresh
        if (isRefresh) {
            page = 1
            stickHeaderDecoration?.list?.clear()
            // Re-enables load-more after an earlier empty page had disabled it.
            refresh_layout.setNoMoreData(false)
        } else
            page++
        if (pageType == RecordPageTypeEnum.RECHARGE_DRAW.name) {
            fragmentWalletVm.loadRecords(recordType, keyword, page)
        } else {
            // Example: recordType 1 maps to INCOME, while any unknown value such as 3 falls back
            // to null, the same as "all".
            val type = when (recordType) {
                0 -> null
                1 -> MoneyChangeTypeEnum.INCOME
                2 -> MoneyChangeTypeEnum.EXPENDITURE
                else -> null
            }
            fragmentWalletVm.loadRecordsByChangeType(type, keyword, page)
        }
    }
}
