/*
 * Shows a list of ordinary orders for one NormalOrderStatus and keeps it current, page by page.
 * initView reads the status argument and connects the list, the adapter, item clicks and the
 * refresh layout. initData registers on the default EventBus, observes the view model and requests
 * the first page. Every request goes through loadData, which sets page and refreshing before
 * calling NormalOrderVM, and the list observer later reads refreshing to decide whether to replace
 * or append. Operation results, retries and refresh events all restart from page one, and the bus
 * registration made in initData is released in onDestroyView.
 */
package com.dortalor.tuanpin.ui.fragment

import com.chad.library.adapter.base.listener.OnItemClickListener
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.NormalOrderRefreshEvent
import com.dortalor.tuanpin.entity.enums.NormalOrderStatus
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.dortalor.tuanpin.ui.activity.NormalOrderDetailActivity
import com.dortalor.tuanpin.ui.adapter.NormalOrderAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.NormalOrderVM
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.util.ConnectivityUtil
import app.ui.host.StatusHost
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 普通订单列表页 Fragment。
 *
 * 功能：加载、刷新、加载更多订单列表；显示订单操作的结果。
 */
class NormalOrderFragment : AppFragment<AppActivity>(), OnRefreshListener, OnLoadMoreListener,
    StatusHost {

    companion object {
        /**
         * Stores the status filter under the "type" key that initView reads back, so the filter
         * survives recreation of the fragment along with its arguments.
         */
        fun newInstance(type: NormalOrderStatus): NormalOrderFragment {
            val fg = NormalOrderFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            fg.arguments = bundle
            return fg
        }
    }

    /**
     * Scoped to this fragment, so the same view model and its LiveData are kept across
     * configuration changes.
     */
    private val viewModel: NormalOrderVM by lazy {
        ViewModelProvider(this).get(NormalOrderVM::class.java)
    }

    /**
     * Looked up on every call, so it only works while the view exists; requireView throws
     * otherwise.
     */
    override fun getStatusLayout(): StatusLayout {
        return requireView().findViewById(R.id.layout_status)
    }

    private var status = NormalOrderStatus.ALL
    private var adapter: NormalOrderAdapter? = null

    /**
     * page holds the number of the last page requested; refreshing says whether that request
     * replaces the list (true) or appends to it (false).
     */
    private var page = 1
    private var refreshing = true

    // ════════════════════════════════════
    // 初始化
    // ════════════════════════════════════

    override fun initView() {
        // Falls back to ALL when the fragment has no arguments or no "type" entry.
        status = (arguments?.getSerializable("type") ?: NormalOrderStatus.ALL) as NormalOrderStatus

        // RecyclerView 布局管理器与适配器
        requireView().findViewById<RecyclerView>(R.id.rv_order).layoutManager =
            LinearLayoutManager(requireContext())
        adapter = NormalOrderAdapter(this, null)
        requireView().findViewById<RecyclerView>(R.id.rv_order).adapter = adapter

        // 空列表占位视图
        adapter?.setEmptyView(R.layout.layout_empty)

        // 订单项点击 → 打开订单详情页
        adapter?.setOnItemClickListener(OnItemClickListener { _, _, position ->
            val item = adapter?.data?.get(position)
            // A missing item or a null orderId becomes an empty string, so the click is ignored
            // rather than opening the detail page without an id.
            val orderId = item?.orderId.orEmpty()
            if (orderId.isNotBlank()) {
                NormalOrderDetailActivity.start(requireContext(), orderId)
            }
        })

        // 刷新/加载回调
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)
    }

    override fun initData() {
        // 注册 EventBus，监听订单刷新事件
        EventBus.getDefault().register(this)

        // ── ViewModel LiveData 观察 ──
        // 列表加载完成
        viewModel.orderListLiveData.observe(this) { items ->
            hideLoading()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            if (refreshing) {
                // A refresh replaces the adapter's data with the new page; a load-more appends it.
                adapter?.setNewData(items)
            } else {
                adapter?.addData(items)
            }
            // An empty or null page ends paging: load-more stays closed until loadData(true) calls
            // setNoMoreData(false). Example: pages 1 and 2 return items, page 3 returns none, so
            // load-more closes after page 3.
            if (items.isNullOrEmpty()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        }

        // 操作结果
        viewModel.apiResultLiveData.observe(this) { entity ->
            dismissLoadingDialog()
            showToast(entity.msg)
            // After a successful operation, the list reloads from page one so the changed order
            // shows its new state.
            loadData(true)
        }

        // 操作结果
        viewModel.confirmResult.observe(this) { entity ->
            dismissLoadingDialog()
            showToast(entity.msg)
            loadData(true)
        }

        // 加载失败
        viewModel.generalError.observe(this) { error ->
            dismissLoadingDialog()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            showToast(error.errorMessage)
            // Retry reloads from page one, not from the page that failed.
            showNetworkError(StatusLayout.OnRetryClickListener {
                showLoading()
                loadData(true)
            })
        }

        // 错误提示
        viewModel.confirmError.observe(this) { error ->
            dismissLoadingDialog()
            showToast(error.errorMessage)
        }

        // 初始加载数据
        showLoading()
        loadData(true)
    }

    /**
     * Both fields are set before the request because the observer reads refreshing when the result
     * arrives later. Example: a refresh sets page to 1, two load-mores request pages 2 and 3, and
     * the next refresh goes back to 1.
     */
    private fun loadData(isRefresh: Boolean) {
        refreshing = isRefresh
        if (isRefresh) {
            page = 1
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        } else {
            page++
        }
        viewModel.loadOrderList(page, status, OrderTypeEnum.ORDINARY)
    }

    // ════════════════════════════════════
    // 刷新/加载回调
    // ════════════════════════════════════

    override fun onRefresh(refreshLayout: RefreshEvent) {
        loadData(true)
    }

    override fun onLoadMore(refreshLayout: RefreshEvent) {
        loadData(false)
    }

    // ════════════════════════════════════
    // EventBus：接收订单刷新广播
    // ════════════════════════════════════

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: NormalOrderRefreshEvent) {
        // While offline, the event is ignored and the current list stays on screen.
        if (!ConnectivityUtil.isOffline()) {
            showLoading()
            loadData(true)
        }
    }

    /**
     * Matches the register call in initData; without it the bus would keep this fragment as a
     * subscriber after its view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 反注册 EventBus
        EventBus.getDefault().unregister(this)
    }

    // 页面布局
    override fun getLayoutId(): Int {
        return R.layout.fragment_normal_order
    }
}
