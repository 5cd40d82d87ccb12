/*
 * Shows a paged list of orders filtered by one HeyGroupOrderStatus, which newInstance passes in
 * under the "type" argument. loadData owns the paging state: it sets page and isRefresh before
 * each request. The orderList observer reads isRefresh to choose between replacing the list and
 * appending to it. A refresh restarts at page 1 and re-enables load-more, while load-more advances
 * the page. Successful actions reported through apiResultData or confirmResult, and any
 * HeyGroupOrderRefreshEvent posted on EventBus, reload from page 1.
 */
package com.dortalor.tuanpin.ui.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.HeyGroupOrderRefreshEvent
import com.dortalor.tuanpin.entity.enums.HeyGroupOrderStatus
import com.dortalor.tuanpin.ui.activity.HeyGroupOrderDetailActivity
import com.dortalor.tuanpin.ui.adapter.HeyGroupOrderAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.HeyGroupVM
import app.ui.host.StatusHost
import app.util.ConnectivityUtil
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HeyGroupOrderFragment: AppFragment<AppActivity>(), OnRefreshListener, OnLoadMoreListener,
    StatusHost {

    companion object {

        fun newInstance(type: HeyGroupOrderStatus): HeyGroupOrderFragment {
            val fragment = HeyGroupOrderFragment()
            val bundle = Bundle()
            // The "type" key must match the key read in initView.
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }

    }

    private val viewModel: HeyGroupVM by lazy { ViewModelProvider(this)[HeyGroupVM::class.java] }

    override fun getStatusLayout(): StatusLayout {
        return view!!.findViewById(R.id.layout_status)
    }

    // 订单状态
    private var status: HeyGroupOrderStatus = HeyGroupOrderStatus.ALL

    // 当前页码
    private var page = 1

    /**
     * Holds the mode of the most recent loadData call, and the orderList observer applies it to
     * whichever response arrives next.
     */
    private var isRefresh = true

    private var adapter: HeyGroupOrderAdapter? = null

    override fun observeData() {
        // Registration here is paired with unregister in onDestroyView, because EventBus throws if
        // the same subscriber registers twice without unregistering.
        EventBus.getDefault().register(this)

        viewModel.orderList.observe(this) {
            showContent()
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            // For example, a refresh that returns 10 items replaces the list, and a following
            // page-2 load of 10 items appends them, for 20 in total.
            when {
                isRefresh -> {
                    adapter?.setList(it)
                }
                else -> {
                    adapter?.addData(it)
                }
            }
            // An empty or null page, even on a refresh, marks the end of paging, and only
            // loadData(true) clears that state again.
            if (it.isNullOrEmpty()) {
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            } else {
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        }

        // After an action reports a result, the whole list reloads from page 1 so the changed
        // order shows its new state.
        viewModel.apiResultData.observe(this) {
            dismissLoadingDialog()
            showToast(it.msg)
            loadData(true)
        }

        viewModel.confirmResult.observe(this) {
            dismissLoadingDialog()
            showToast(it.msg)
            loadData(true)
        }

        // The retry resets the list state and reloads from page 1.
        viewModel.generalError.observe(this) { error ->
            dismissLoadingDialog()
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            showToast(error.errorMessage)
            showNetworkError {
                showEmpty()
                loadData(true)
            }
        }

        // A failed confirmation only shows a toast, and the list is not reloaded.
        viewModel.confirmError.observe(this) { error ->
            dismissLoadingDialog()
            showToast(error.errorMessage)
        }

        showEmpty()
        loadData(true)
    }

    override fun initView() {
        // When the argument is missing, the fragment falls back to showing all orders.
        val orderStatus = arguments?.getSerializable("type") as HeyGroupOrderStatus?
        status = orderStatus ?: HeyGroupOrderStatus.ALL
        view!!.findViewById<RecyclerView>(R.id.rv_order).layoutManager = LinearLayoutManager(requireContext())
        adapter = HeyGroupOrderAdapter(this, null)
        view!!.findViewById<RecyclerView>(R.id.rv_order).adapter = adapter

        adapter?.setEmptyView(R.layout.layout_empty)

        adapter?.setOnItemClickListener { _, _, position ->
            val orderId = adapter?.data?.get(position)?.orderId
            // Rows with a null or blank orderId do not open the detail screen.
            if (orderId.isNullOrBlank()) {
                return@setOnItemClickListener
            }
            HeyGroupOrderDetailActivity.start(requireContext(), orderId)
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_order
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onRefresh(refreshLayout: RefreshEvent) {
        loadData(true)
    }

    override fun onLoadMore(refreshLayout: RefreshEvent) {
        loadData(false)
    }

    /**
     * Delivered on the main thread because the handler touches views. The reload happens only when
     * the network is available, and otherwise the current list stays on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: HeyGroupOrderRefreshEvent) {
        if (ConnectivityUtil.isNetworkAvailable()) {
            showEmpty()
            loadData(true)
        }
    }

    /**
     * The page changes before the request is sent: after a refresh page is 1, and two load-more
     * calls then request page 3.
     */
    private fun loadData(isRefresh: Boolean) {
        this.isRefresh = isRefresh
        when {
            isRefresh -> {
                page = 1
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
            }
            else -> {
                ++page
            }
        }
        viewModel.loadOrders(page, status)
    }
}
