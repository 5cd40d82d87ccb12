/*
 * Pages through score orders filtered by one ScoreOrderStatus and fills the adapter as results
 * arrive from ScoreVM. initView reads the filter and connects the list and the refresh layout to
 * this fragment. initData then registers on EventBus, subscribes to five LiveData streams and asks
 * for page one. All requests go through loadData, which shares page and refreshing with the
 * scoreOrderList observer, so both must be set before fetchOrdersByStatus is called. submitResult,
 * confirmResult, the error retry and ScoreOrderRefreshEvent each restart the list from page one.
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
import com.dortalor.tuanpin.entity.ScoreOrderRefreshEvent
import com.dortalor.tuanpin.entity.enums.ScoreOrderStatus
import com.dortalor.tuanpin.ui.activity.ScoreOrderDetailActivity
import com.dortalor.tuanpin.ui.adapter.ScoreOrderAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.ScoreVM
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.util.ConnectivityUtil
import app.ui.host.StatusHost
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 积分订单列表页 Fragment。
 *
 * 功能：加载、刷新、加载更多积分订单；显示订单操作的结果。
 */
class ScoreOrderFragment : AppFragment<AppActivity>(), OnRefreshListener, OnLoadMoreListener,
    StatusHost {

    companion object {
        /**
         * The status is put in the arguments Bundle under "type" and read back in initView, so it
         * is kept when the system recreates the fragment.
         */
        fun newInstance(type: ScoreOrderStatus): ScoreOrderFragment {
            val fg = ScoreOrderFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            fg.arguments = bundle
            return fg
        }
    }

    /**
     * Searches the inflated view on each call and fails if called before the view is created.
     */
    override fun getStatusLayout(): StatusLayout {
        return requireView().findViewById(R.id.layout_status)
    }

    /**
     * Created on first use and tied to this fragment's ViewModelStore, so the same instance
     * survives rotation.
     */
    private val viewModel: ScoreVM by lazy {
        ViewModelProvider(this).get(ScoreVM::class.java)
    }

    // ── 当前筛选的状态 ──
    private var status = ScoreOrderStatus.ALL
    /**
     * Stays null until initView runs, which is why every use goes through a safe call.
     */
    private var adapter: ScoreOrderAdapter? = null

    // ── 分页相关 ──
    private var page = 1
    /** 是否处于下拉刷新（而非加载更多） */
    private var refreshing = true


    // ════════════════════════════════════
    // 初始化：注册 EventBus、初始化 UI、绑定回调
    // ════════════════════════════════════

    override fun initView() {
        // 从 Bundle 读取状态筛选值
        status = (arguments?.getSerializable("type") ?: ScoreOrderStatus.ALL) as ScoreOrderStatus

        requireView().findViewById<RecyclerView>(R.id.rv_order).layoutManager =
            LinearLayoutManager(requireContext())
        adapter = ScoreOrderAdapter(this, null)
        requireView().findViewById<RecyclerView>(R.id.rv_order).adapter = adapter

        // 无数据时显示空布局
        adapter?.setEmptyView(R.layout.layout_empty)

        // 点击订单 → 跳转订单详情
        adapter?.setOnItemClickListener(OnItemClickListener { _, _, position ->
            val item = adapter?.data?.get(position)
            // A null item or id becomes an empty string, and blank ids do not open the detail
            // screen.
            val orderId = item?.orderId.orEmpty()
            if (orderId.isNotBlank()) {
                ScoreOrderDetailActivity.start(requireContext(), orderId)
            }
        })

        // 设置下拉刷新 / 上拉加载回调
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        // Pull-to-refresh and load-more both go to this fragment, and from there into loadData.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)
    }

    override fun initData() {
        // 注册 EventBus（让本 Fragment 能收到 ScoreOrderRefreshEvent）
        EventBus.getDefault().register(this)

        // ── 监听 ViewModel 的 LiveData 变化 ──

        // 列表加载完成 → 刷新 UI
        viewModel.scoreOrderList.observe(this) { items ->
            hideLoading()
            // Runs for load-more results too; calling it when no refresh is in progress only ends
            // the layout's refresh state.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            if (refreshing) {
                // setList replaces the whole list for a refresh, while addData appends to the rows
                // already shown.
                adapter?.setList(items)
            } else {
                adapter?.addData(items)
            }
            // A null or empty page is treated as the last page. For example, if page 4 comes back
            // empty, load-more stays disabled until a refresh resets it.
            if (items.isNullOrEmpty()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
                // 标记已无更多数据
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        }

        // 操作结果 → 弹提示 + 刷新列表
        viewModel.submitResult.observe(this) { entity ->
            dismissLoadingDialog()
            showToast(entity.msg)
            // Reloading restarts from page one so the list reflects the order state after the
            // operation.
            loadData(true)
        }

        // 另一类操作结果（与 submitResult 相同处理）
        viewModel.confirmResult.observe(this) { entity ->
            dismissLoadingDialog()
            showToast(entity.msg)
            loadData(true)
        }

        // 加载失败 → 显示网络异常占位
        viewModel.generalError.observe(this) { error ->
            dismissLoadingDialog()
            // Ends the refresh animation so the layout does not stay in its pulling state behind
            // the error view.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            showToast(error.errorMessage)
            // The retry listener shows the loading state again and restarts from page one.
            showNetworkError(StatusLayout.OnRetryClickListener {
                showLoading()
                loadData(true)
            })
        }

        // 操作失败 → 弹 Toast
        viewModel.confirmError.observe(this) { error ->
            dismissLoadingDialog()
            showToast(error.errorMessage)
        }

        // 首次进入：显示加载中并拉取第一页数据
        showLoading()
        // Runs once per initData, after all observers are attached, so the first result is handled
        // by the list observer.
        loadData(true)
    }


    // ════════════════════════════════════
    // 数据加载
    // ════════════════════════════════════

    /**
     * 加载积分订单列表。
     * @param isRefresh true=下拉刷新（清空重头拉）；false=加载更多（追加下一页）
     */
    private fun loadData(isRefresh: Boolean) {
        refreshing = isRefresh
        if (isRefresh) {
            page = 1   // 重置到第一页
            // Clearing the no-more-data flag lets load-more work again after an earlier empty page
            // closed it.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        } else {
            // Incremented before the request: after page 1, the first load-more asks for page 2.
            page++
        }
        // Unlike the ordinary-order list, no order type is passed; only page and status are sent.
        viewModel.fetchOrdersByStatus(page, status)
    }

    // ════════════════════════════════════
    // 刷新/加载回调（SmartRefreshLayout）
    // ════════════════════════════════════

    /** 下拉刷新回调 → 重新加载第一页 */
    override fun onRefresh(refreshLayout: RefreshEvent) {
        loadData(true)
    }

    /** 上拉加载更多回调 → 加载下一页 */
    override fun onLoadMore(refreshLayout: RefreshEvent) {
        loadData(false)
    }

    // ════════════════════════════════════
    // EventBus：接收刷新事件
    // ════════════════════════════════════

    /** 收到刷新事件 → 刷新列表 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: ScoreOrderRefreshEvent) {
        // Events that arrive while offline are dropped, which leaves the current rows and status
        // view unchanged.
        if (!ConnectivityUtil.isOffline()) {
            showLoading()
            loadData(true)
        }
    }

    /**
     * Balances the register call made in initData so the bus stops delivering events to this
     * fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 注销 EventBus
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int {
        // This layout must provide rv_order, refresh_layout and layout_status, which the fragment
        // looks up by id.
        return R.layout.fragment_score_order
    }
}
