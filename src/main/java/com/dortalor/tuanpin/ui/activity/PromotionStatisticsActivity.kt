/*
 * Shows promotion order statistics: turnover and order counts per order type at the top, and a
 * paged, keyword-searchable list of promotion orders below. initView sets up the list,
 * pull-to-refresh and load-more, and initData subscribes to three LiveData streams from DispenseVM
 * before starting the first loads. Every list request goes through loadOrders, which sets the
 * shared isRefresh flag and pageNum. The list observer reads that flag to choose between replacing
 * and appending rows, and the error observer reads it to roll the page back.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.other.VerticalSpaceDecoration
import com.dortalor.tuanpin.ui.adapter.PromotionAdapter
import com.dortalor.tuanpin.viewmodel.DispenseVM
import kotlinx.android.synthetic.main.promotion_statistics_activity.*
import login.LoginRequired
import app.util.DensityUtil

class PromotionStatisticsActivity : AppActivity() {

    @SingleClick
    override fun onClick(view: View?) {
        // A search restarts from page 1 using the text currently in et_search.
        if (view == btn_search) {
            loadOrders(true)
            hideKeyboard(findViewById(R.id.et_search))
        }
    }

    private var adapter: PromotionAdapter? = null

    private var pageNum = 1 //SmartrefreshLayout 页码 从1 开始

    private var isRefresh = true //是否刷新

    private val dispenseVM: DispenseVM by lazy {
        ViewModelProvider(this).get(DispenseVM::class.java)
    }


    override fun getLayoutId(): Int {
        return R.layout.promotion_statistics_activity
    }

    override fun initView() {
        val dividerItemDecoration = VerticalSpaceDecoration()
            .setColor(
                ContextCompat.getColor(
                    this,
                    R.color.grey_ffcccccc
                )
            )
            .setHeight(resources.getDimension(R.dimen.common_size_1))
            .setMargin(
                DensityUtil.dp2px(this, 1f)
            )
        rv_order.layoutManager = LinearLayoutManager(this)
        rv_order.addItemDecoration(dividerItemDecoration)
        adapter = PromotionAdapter().also {
            rv_order.adapter = it
            it.setEmptyView(R.layout.ac_empty_layout)
        }
        // Pull-to-refresh reloads both the statistics header and the first page of orders.
        refresh_layout?.setOnRefreshListener {
            dispenseVM.loadSpreadOrderStats()
            loadOrders(true)
        }
        refresh_layout?.setOnLoadMoreListener {
            loadOrders(false)
        }
        setOnClickListener(btn_search)
    }

    override fun initData() {
        dispenseVM.spreadOrderStats.observe(this) { list ->
            if (list != null) {
                for (order in list) {
                    // Only the SEC_KILL and HEY_GROUP entries update the header; entries of any
                    // other type are ignored.
                    if (order.orderType == "SEC_KILL") {
                        tv_secKill_sum.text = order.turnover
                        tv_secKill_order.text = "推广订单:${order.orderCount}"
                    } else if (order.orderType == "HEY_GROUP") {
                        tv_heyGroup_sum.text = order.turnover
                        tv_heyGroup_order.text = "推广订单:${order.orderCount}"
                    }
                }
            }
        }
        dispenseVM.spreadOrderList.observe(this) { list ->
            dismissLoadingDialog()
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
            // Load-more was turned off by a refresh in loadOrders, so it is turned back on here
            // once a page has arrived.
            refresh_layout.setEnableLoadMore(true)
            // A null or empty page marks the end of the data; for example, if page 3 comes back
            // empty, no further load-more is offered.
            if (list == null || list.isEmpty()) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
            if (isRefresh) {
                adapter?.setList(list)
            } else {
                // orEmpty lets a null result on load-more append nothing instead of passing null
                // to the adapter.
                adapter?.addData(list.orEmpty())
            }
        }
        dispenseVM.generalError.observe(this) { e: DataResult.Error ->
            dismissLoadingDialog()
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
            // This undoes the increment from loadOrders so that a retry asks for the same page;
            // for example, if page 3 fails, pageNum goes back to 2 and the next load-more requests
            // 3 again.
            if (!isRefresh) pageNum--
            showToast(e.errorMessage)
        }
        // The dialog is shown only for this first load, and either the list observer or the error
        // observer dismisses it.
        showLoadingDialog()
        dispenseVM.loadSpreadOrderStats()
        loadOrders(true) //首次加载
    }

    /**
     * 加载订单数据
     *
     * @param isRefresh
     */
    private fun loadOrders(isRefresh: Boolean) {
        this.isRefresh = isRefresh
        val keyword = et_search.text.toString()
        // A refresh resets paging and blocks load-more until the list observer re-enables it, so a
        // load-more cannot start while page 1 is still loading.
        if (isRefresh) {
            pageNum = 1
            refresh_layout.setEnableLoadMore(false)
        } else {
            pageNum++
        }
        dispenseVM.loadSpreadOrderList(pageNum, keyword
        )
    }


    companion object {

        @LoginRequired
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    PromotionStatisticsActivity::class.java
                )
            )
        }
    }

}
