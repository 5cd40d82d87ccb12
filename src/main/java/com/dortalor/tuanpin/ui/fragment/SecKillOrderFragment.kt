/*
 * Shows a paged list of seckill orders for the one status passed in the fragment arguments.
 * Pull-to-refresh, load-more, a bus event and successful cancel or confirm results all go through
 * loadPage. loadPage sets the page number and the refreshing flag, then asks the view model for
 * that page. The orderList observer reads the same flag to either replace or append the rows, and
 * then closes the refresh or load-more state. The bus registration made in initObservers is undone
 * in onDestroyView.
 */
package com.dortalor.tuanpin.ui.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.host.StatusHost
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.SecKillOrderRefreshEvent
import com.dortalor.tuanpin.entity.enums.SecKillOrderStatus
import com.dortalor.tuanpin.ui.activity.RefundOrderDetailActivity
import com.dortalor.tuanpin.ui.activity.SecKillOrderDetailActivity
import com.dortalor.tuanpin.ui.adapter.SecKillOrderAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.SecKillOrderVM
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 秒杀订单列表页
 */
class SecKillOrderFragment : AppFragment<AppActivity>(), OnRefreshListener, OnLoadMoreListener, StatusHost {

    private val viewModel by lazy {
        ViewModelProvider(this).get(SecKillOrderVM::class.java)
    }

    override fun getStatusLayout(): StatusLayout = findViewById(R.id.layout_status)

    private var adapter: SecKillOrderAdapter? = null
    private var page = 1

    /**
     * Shared by loadPage and the orderList observer: each response is handled as a refresh or an
     * append according to the most recent loadPage call.
     */
    private var refreshing = true
    private var status: SecKillOrderStatus = SecKillOrderStatus.ALL

    private fun loadPage(refresh: Boolean) {
        refreshing = refresh
        if (refresh) {
            // For example, after pages 1 to 3 were loaded, a refresh asks for page 1 again, and
            // setNoMoreData(false) turns load-more back on after an empty page had turned it off.
            page = 1
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        } else {
            // The page is raised before the request, so with page 2 loaded this asks for page 3.
            page++
        }
        viewModel.loadOrderList(page, status)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadPage(false)
    }

    override fun getLayoutId(): Int = R.layout.fragment_order

    override fun initView() {
        // Callers must create the fragment through newInstance; if KEY_TYPE is missing, this cast
        // throws.
        status = arguments?.getSerializable("KEY_TYPE") as SecKillOrderStatus

        findViewById<RecyclerView>(R.id.rv_order).layoutManager = LinearLayoutManager(requireContext())
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)

        adapter = SecKillOrderAdapter(this, status)
        findViewById<RecyclerView>(R.id.rv_order).adapter = adapter
        adapter?.setEmptyView(R.layout.order_list_empty)
        adapter?.setOnItemClickListener { _, _, position ->
            if (status.value == SecKillOrderStatus.AFTER_SALE.value) {
                // If there is no item at that position, an empty order id is passed.
                RefundOrderDetailActivity.start(requireActivity(), adapter?.getItem(position)?.orderId ?: "")
            } else {
                SecKillOrderDetailActivity.start(requireActivity(), adapter?.getItem(position)?.orderId ?: "")
            }
        }
    }

    override fun initObservers() {
        EventBus.getDefault().register(this)

        viewModel.orderList.observe(this) { data ->
            dismissLoadingDialog()
            showContent()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            // 刷新时替换列表，加载更多时追加
            if (refreshing) {
                adapter?.setList(data)
            } else {
                // A null page appends nothing.
                adapter?.addData(data.orEmpty())
            }
            // A null or empty page ends load-more until the next refresh resets it.
            if (data.isNullOrEmpty()) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        }

        // Success reloads from page 1 so the changed order shows its new status.
        viewModel.cancelResult.observe(this) { result ->
            dismissLoadingDialog()
            showToast(result.msg)
            loadPage(true)
        }
        viewModel.confirmResult.observe(this) { result ->
            dismissLoadingDialog()
            showToast(result.msg)
            loadPage(true)
        }
        viewModel.generalError.observe(this) {
            dismissLoadingDialog()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            showToast(it.errorMessage)
            // The retry action shows the empty view, then reloads from page 1.
            showNetworkError(listener = {
                showEmpty()
                loadPage(true)
            })
        }
        // A failed confirm only shows a toast and keeps the current list.
        viewModel.confirmError.observe(this) {
            dismissLoadingDialog()
            showToast(it.errorMessage)
        }

        showEmpty()
        // Starts the first load, which sends the status read in initView.
        loadPage(true)
    }

    /**
     * Delivered on the main thread because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: SecKillOrderRefreshEvent) {
        showEmpty()
        loadPage(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Stores the status under the KEY_TYPE key that initView reads.
         */
        fun newInstance(type: SecKillOrderStatus): SecKillOrderFragment {
            val fragment = SecKillOrderFragment()
            val bundle = Bundle()
            bundle.putSerializable("KEY_TYPE", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
