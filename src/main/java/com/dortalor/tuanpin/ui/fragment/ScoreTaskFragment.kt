/*
 * Shows the score tasks of one status in a pull-to-refresh list backed by a ScoreVM scoped to this
 * fragment. initData registers with EventBus, observes the page list, the claim result and two
 * error streams, then shows the loading panel and fetches. Pull-to-refresh, a retry tap and any
 * AdTaskRefreshEvent all fetch again for the same status. A confirmed claim shows a loading dialog
 * and submits an order, and its result posts AdTaskRefreshEvent, which this fragment's own
 * subscriber receives, so the list reloads. The status comes from the arguments that newInstance
 * sets, so the fragment has to be made through newInstance.
 */
package com.dortalor.tuanpin.ui.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ConfirmCallback2
import app.dialog.ScoreTaskDialog
import app.ui.host.StatusHost
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.AdTaskRefreshEvent
import com.dortalor.tuanpin.entity.ScoreTaskPageEntity
import com.dortalor.tuanpin.entity.enums.ScoreTaskStatus
import com.dortalor.tuanpin.ui.activity.ScoreTaskListActivity
import com.dortalor.tuanpin.ui.adapter.ScoreTaskAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.ScoreVM
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 积分任务列表页：一种任务状态下的任务。未领取的任务确认后领取，其余任务进入任务详情。
 */
class ScoreTaskFragment : AppFragment<AppActivity>(), OnRefreshListener, StatusHost {

    companion object {
        fun newInstance(status: ScoreTaskStatus): ScoreTaskFragment {
            val fg = ScoreTaskFragment()
            val bundle = Bundle()
            // Stored as Serializable under the "status" key. initView reads this key back and
            // casts it, so a fragment made without this bundle fails at that cast.
            bundle.putSerializable("status", status)
            fg.arguments = bundle
            return fg
        }
    }

    /**
     * Lazy, so the provider is first asked when a ViewModel member is used. It is scoped to this
     * fragment, so each status page has its own ScoreVM and its own LiveData.
     */
    private val viewModel: ScoreVM by lazy {
        ViewModelProvider(this).get(ScoreVM::class.java)
    }

    /**
     * Used only until initView replaces it with the argument. Every fetch sends this value.
     */
    private var status = ScoreTaskStatus.WAIT_GET
    private var adapter: ScoreTaskAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_score_task

    override fun getStatusLayout(): StatusLayout = findViewById(R.id.layout_status)

    override fun initView() {
        status = arguments?.getSerializable("status") as ScoreTaskStatus
        // The adapter is built for this one status and keeps it for its whole life.
        adapter = ScoreTaskAdapter(status)
        findViewById<RecyclerView>(R.id.rv_task).layoutManager = LinearLayoutManager(requireContext())
        findViewById<RecyclerView>(R.id.rv_task).adapter = adapter
        adapter?.setEmptyView(R.layout.ad_empty)
        // 按钮由 buttonEnabled 决定是否可点
        adapter?.addChildClickViewIds(R.id.btnStatus)
        // Only btnStatus clicks, registered above, arrive here. position indexes the adapter's
        // current list.
        adapter?.setOnItemChildClickListener { _, _, position ->
            onTaskClick(adapter!!.getItem(position))
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        // Load-more is off because fetchTaskPages takes only the status, so each fetch replaces
        // the whole list.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
    }

    override fun initData() {
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)

        // Each new list hides the loading or error panel, ends any refresh animation and replaces
        // the items. An empty list shows the ad_empty view set in initView.
        viewModel.scoreTaskPages.observe(this) { list ->
            showContent()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            adapter?.setList(list)
        }
        // 领取成功：刷新本页，并通知任务中心刷新统计
        viewModel.actionResult.observe(this) { result ->
            dismissLoadingDialog()
            showToast(result.msg)
            // This fragment's own onTaskRefresh receives this event too, which is how the page
            // reloads after a claim.
            EventBus.getDefault().post(AdTaskRefreshEvent())
        }
        // A failed fetch ends the refresh and covers the list with the error panel. Tapping the
        // panel shows loading and refetches the same status.
        viewModel.generalError.observe(this) { error ->
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            showToast(error.errorMessage)
            showNetworkError(StatusLayout.OnRetryClickListener {
                showLoading()
                viewModel.fetchTaskPages(status)
            })
        }
        // A failed claim only closes the dialog and shows the message; the list stays as it was.
        viewModel.confirmError.observe(this) { error ->
            dismissLoadingDialog()
            showToast(error.errorMessage)
        }

        // The loading panel stays up until the page-list or error observer replaces it.
        showLoading()
        viewModel.fetchTaskPages(status)
    }

    /**
     * Same split as ScoreTaskAdapter's labels: to-do, ongoing and finished tasks open their
     * detail; any other status is a task still to be claimed.
     */
    private fun onTaskClick(item: ScoreTaskPageEntity) {
        // The raw pointTaskStatusEnum is compared with each status's value. For example, an item
        // whose field equals ONGOING.value opens ScoreTaskListActivity, titled with its
        // taskTotalAmount and keyed by utId.
        when (item.pointTaskStatusEnum) {
            ScoreTaskStatus.TO_DO.value, ScoreTaskStatus.ONGOING.value, ScoreTaskStatus.DONE.value ->
                ScoreTaskListActivity.start(requireContext(), "${item.taskTotalAmount}元任务包", item.utId)

            else -> ScoreTaskDialog(requireContext())
                .setTitle("确定使用${item.taskPoint}积分领取${item.taskTotalAmount}元任务包？")
                .setListener(object : ConfirmCallback2 {
                    override fun onConfirm() {
                        // The loading dialog is shown on the host activity, and either
                        // actionResult or confirmError dismisses it.
                        getAttachActivity()?.showLoadingDialog()
                        // A claim is keyed by ptId, while opening a task's detail uses utId.
                        viewModel.submitOrder(item.ptId, item.taskPoint, item.taskTotalAmount)
                    }
                })
                .show()
        }
    }

    /**
     * The page-list or error observer is what finishes the refresh animation this starts.
     */
    override fun onRefresh(refreshLayout: RefreshEvent) {
        viewModel.fetchTaskPages(status)
    }

    /** 任务状态变化（领取、完成）后刷新列表 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskRefresh(event: AdTaskRefreshEvent) {
        // Delivered on the main thread, so it can safely touch the LiveData-driven list.
        viewModel.fetchTaskPages(status)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering once the view is gone means later events no longer trigger fetches whose
        // observers need the fragment's views.
        EventBus.getDefault().unregister(this)
    }
}
