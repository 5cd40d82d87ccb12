/*
 * Shows the score-task list for one task id passed in the launching intent, with the remaining
 * balance, the amount earned and today's progress. ScoreVM loads the task detail, and the observer
 * of that result fills the adapter and header views. A task result or a confirm error makes the
 * screen fetch the detail again, so the list shows the latest state. Every fetch uses the taskId
 * that initViews reads from the intent.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.observe
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.bar.TitleBar
import com.hjq.shape.view.ShapeTextView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.AdTaskRefreshEvent
import com.dortalor.tuanpin.entity.ScoreTaskDetailEntity
import com.dortalor.tuanpin.other.VerticalSpaceDecoration
import com.dortalor.tuanpin.ui.adapter.ScoreTaskListAdapter
import com.dortalor.tuanpin.viewmodel.ScoreVM
import app.util.DensityUtil
import login.LoginRequired
import org.greenrobot.eventbus.EventBus

class ScoreTaskListActivity : AppActivity() {

    /**
     * Created on first use and scoped to this activity, so the observers and fetches share one
     * instance.
     */
    private val scoreVm: ScoreVM by lazy {
        ViewModelProvider(this).get(ScoreVM::class.java)
    }

    private var adapter: ScoreTaskListAdapter? = null
    // 为 true 时，刷新后若今日任务全部完成则提示奖励到账
    private var checkRewardOnRefresh: Boolean = false
    /**
     * Stays empty until initViews reads EXTRA_ID; a missing extra becomes an empty id.
     */
    private var taskId: String = ""
    private var selectedTask: ScoreTaskDetailEntity.UserTaskSelectVOList? = null

    override fun initData() {
        scoreVm.scoreTaskDetail.observe(this) { data ->
            dismissLoadingDialog()
            adapter?.setList(data.userTaskSelectVOList)

            findViewById<TextView>(R.id.tv_residue).text = data.taskBalanceAmount
            findViewById<TextView>(R.id.tv_get).text = data.taskCompletedAmount
            findViewById<ShapeTextView>(R.id.tv_schedule).text = "今日任务进度：${data.dayCompletedNum}/${data.dayTotalNum}    可获得${data.rewardAmount}元现金奖励"

            if (checkRewardOnRefresh) {
                val dayTotalNum = data.dayTotalNum
                // Both counts are compared as strings, so "3" and "3" match. The blank check stops
                // a null or empty total from counting as all tasks done.
                if (!dayTotalNum.isNullOrBlank() && data.dayCompletedNum == data.dayTotalNum) {
                    showToast("恭喜您已成功获得奖励到零钱")
                    EventBus.getDefault().post(AdTaskRefreshEvent())
                }
            }
        }

        // Any task result triggers a fresh detail fetch. When it returns, the detail observer
        // above updates the list and header.
        scoreVm.taskResult.observe(this) {
            dismissLoadingDialog()
            scoreVm.fetchTaskDetail(taskId)
        }

        scoreVm.generalError.observe(this) {
            dismissLoadingDialog()
            showToast(it?.errorMessage)
        }

        // Unlike generalError, a confirm error still reloads the detail so the list does not show
        // a stale state.
        scoreVm.confirmError.observe(this) {
            dismissLoadingDialog()
            showToast(it?.errorMessage)
            // 确保刷新
            scoreVm.fetchTaskDetail(taskId)
        }

        // The dialog opens before the first fetch and is closed by whichever observer fires first.
        showLoadingDialog()
        loadData()
    }

    private fun loadData() {
        scoreVm.fetchTaskDetail(taskId)
        afterRequest()
    }

    override fun initViews() {
        findViewById<TitleBar>(R.id.titleBar).setTitle(intent.getStringExtra(EXTRA_TITLE))
        taskId = intent.getStringExtra(EXTRA_ID).orEmpty()
        findViewById<RecyclerView>(R.id.rv_task).layoutManager = LinearLayoutManager(this)

        // Adds a 1dp divider in the theme colour, inset 14dp, between rows.
        findViewById<RecyclerView>(R.id.rv_task).addItemDecoration(
            VerticalSpaceDecoration()
                .setDividerColor(resources.getColor(R.color.appThemColor))
                .setDividerMargin(DensityUtil.dp2px(this, 14f))
                .setDividerHeight(DensityUtil.dp2px(this, 1f))
        )

        adapter = ScoreTaskListAdapter()
        findViewById<RecyclerView>(R.id.rv_task).adapter = adapter
        adapter?.setEmptyView(R.layout.ad_empty)
        adapter?.setOnItemClickListener { _, _, position ->
            val item = adapter?.getItem(position)
            selectedTask = item
            if (item?.status == "TO_DO") {
                // 待办任务点击暂无处理
            }
        }
    }

    private fun afterRequest() {}

    override fun getLayoutId(): Int = R.layout.ad_score_task_list

    companion object {
        val EXTRA_TITLE = "KEY_TITLE"
        val EXTRA_ID = "KEY_ID"

        @LoginRequired
        fun start(context: Context, title: String?, id: String?) {
            val intent = Intent(context, ScoreTaskListActivity::class.java)
            intent.putExtra(EXTRA_ID, id)
            intent.putExtra(EXTRA_TITLE, title)
            context.startActivity(intent)
        }
    }
}
