/*
 * Shows a paged list of SecKill orders in the batch after-sale status and lets the user open the
 * after-sale screen for one order or for several checked ones. Pull-to-refresh, load-more, retry
 * and refresh events all go through loadData, which sets the page number and the refreshing flag
 * before asking the view model. The orderList observer then reads that flag to either replace or
 * append rows. The EventBus registration made in initData is undone in onDestroyView. Cancel and
 * confirm results each reload from page 1.
 */
package com.dortalor.tuanpin.ui.fragment

import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.SecKillOrderRefreshEvent
import com.dortalor.tuanpin.entity.enums.SecKillOrderStatus
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.ui.activity.SaleAfterActivity
import com.dortalor.tuanpin.ui.adapter.SecKillOrderAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.SecKillOrderVM
import app.ui.host.StatusHost
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SecKillOrderSaleAfterFragment : AppFragment<AppActivity>(), OnRefreshListener,
    OnLoadMoreListener, StatusHost {

    companion object {

        fun newInstance() = SecKillOrderSaleAfterFragment().apply {
            arguments = Bundle()
        }
    }

    private var adapter: SecKillOrderAdapter? = null

    /**
     * The page number starts at 1. loadData resets it to 1 on refresh and increments it on
     * load-more, so after page 1 has loaded, a load-more requests page 2.
     */
    private var pageIndex = 1

    /**
     * Set on every loadData call and read when a response arrives, so each response is handled
     * with the flag left by the most recent request.
     */
    private var refreshing = true

    private var orderStatus = SecKillOrderStatus.BATCH_AFTER_SALE

    private val viewModel by lazy { ViewModelProvider(this).get(SecKillOrderVM::class.java) }

    override fun getStatusLayout(): StatusLayout {
        return findViewById(R.id.layout_status)
    }

    override fun getLayoutId(): Int = R.layout.fragment_sec_kill_order_sale_after

    override fun initData() {
        EventBus.getDefault().register(this)
        //订单列表
        viewModel.orderList.observe(this) {
            dismissLoadingDialog()
            showContent()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            // A refresh replaces the whole list. Load-more appends, and a null page appends
            // nothing.
            if (refreshing) {
                adapter?.setList(it)
            } else {
                adapter?.addData(it.orEmpty())
            }
            // A null or empty page marks paging as finished. Only loadData(true) clears that mark,
            // through setNoMoreData(false).
            if (it.isNullOrEmpty()) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            }
        }
        viewModel.cancelResult.observe(this) {
            dismissLoadingDialog()
            showToast(it.msg)
            loadData(true)
        }
        viewModel.confirmResult.observe(this) {
            dismissLoadingDialog()
            showToast(it.msg)
            loadData(true)
        }
        viewModel.generalError.observe(this) {
            dismissLoadingDialog()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            showToast(it.errorMessage)
            // The retry action of the network error view returns to the empty state and reloads
            // from page 1.
            showNetworkError {
                showEmpty()
                loadData(true)
            }
        }
        viewModel.confirmError.observe(this) {
            dismissLoadingDialog()
            showToast(it.errorMessage)
        }
        showEmpty()
        loadData(true)
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_order).layoutManager = LinearLayoutManager(requireContext())
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)
        adapter = SecKillOrderAdapter(this, orderStatus)
        findViewById<RecyclerView>(R.id.rv_order).adapter = adapter
        adapter?.setEmptyView(R.layout.layout_empty)
        // Tapping a row sends only that row's orderId, or an empty string if no item is found at
        // that position.
        adapter?.setOnItemClickListener { _, _, position ->
            SaleAfterActivity.start(requireContext(), true, null, arrayListOf(adapter?.getItem(position)?.orderId ?: ""))
        }
        // 选中数量变化时更新按钮文字
        adapter?.setCheckListener(object : SecKillOrderAdapter.OrderCheckListener {
            override fun onSelectCountChanged(selectCount: Int) {
                findViewById<TextView>(R.id.btn_commit).text = "批量售后($selectCount)"
            }
        })
        // 全选/全不选
        findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, isChecked ->
            adapter?.selectAll(isChecked)
        }
        // The batch button copies every selected id into an ArrayList for the after-sale screen.
        // It sends an empty list when nothing is selected or the adapter is null.
        findViewById<TextView>(R.id.btn_commit).singleClick {
            SaleAfterActivity.start(requireContext(), true, null, ArrayList(adapter?.getSelectedIds()?.toList() ?: emptyList()))
        }
    }

    private fun loadData(isRefresh: Boolean) {
        refreshing = isRefresh
        if (isRefresh) {
            pageIndex = 1
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        } else {
            pageIndex++
        }
        viewModel.loadOrderList(pageIndex, orderStatus)
    }


    override fun onRefresh(refreshLayout: RefreshEvent) {
        loadData(true)
    }

    override fun onLoadMore(refreshLayout: RefreshEvent) {
        loadData(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initData, so the fragment stops receiving refresh events
        // once its view is gone.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: SecKillOrderRefreshEvent) {
        showEmpty()
        loadData(true)
    }

}
