/*
 * Shows score-task totals fetched through ScoreVM in a header, with three status tabs below, each
 * backed by a ScoreTaskFragment in a ViewPager. initData subscribes to the view model's result and
 * error LiveData, shows a loading dialog, then starts the fetch, and either observer closes the
 * dialog. The activity is registered on the default EventBus from initView until onDestroy, and
 * each AdTaskRefreshEvent received in that time starts a new fetch whose result reaches updateUI
 * through the same observer. Tabs and pages are paired by index and synced both ways, as in the
 * order list screen.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.dortalor.base.FragmentPagerAdapter
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.AdTaskRefreshEvent
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.ScoreTaskInfoEntity
import com.dortalor.tuanpin.entity.enums.ScoreTaskStatus
import com.dortalor.tuanpin.ui.adapter.TabAdapter
import com.dortalor.tuanpin.ui.fragment.ScoreTaskFragment
import com.dortalor.tuanpin.viewmodel.ScoreVM

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScoreTaskActivity: AppActivity(),
    ViewPager.OnPageChangeListener,
    TabAdapter.OnTabClickListener{

    /**
     * Created on first use and scoped to this activity through ViewModelProvider, so it survives
     * configuration changes.
     */
    private val viewModel: ScoreVM by lazy {
        ViewModelProvider(this)[ScoreVM::class.java]
    }

    private var tabAdapter: TabAdapter? = null
    private var fragmentAdapter: FragmentPagerAdapter<AppFragment<*>>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_score_task
    }

    override fun initData() {
        // Observers are bound to this activity's lifecycle, so results arriving after destruction
        // are not delivered.
        viewModel.scoreTaskInfo.observe(this) {
            updateUI(it)
        }
        viewModel.generalError.observe(this) {
            showError(it)
        }
        // The dialog is shown before the fetch starts; only updateUI or showError closes it.
        showLoadingDialog()
        viewModel.fetchTaskInfo()
    }

    private fun updateUI(scoreTaskInfoEntity: ScoreTaskInfoEntity) {
        dismissLoadingDialog()
        // sumAmount is shown exactly as received, with no formatting.
        findViewById<TextView>(R.id.tv_cumulativeEarnings).text = scoreTaskInfoEntity.sumAmount
        findViewById<TextView>(R.id.tv_task_get).text = "已领取任务：${scoreTaskInfoEntity.taskNum}"
        findViewById<TextView>(R.id.tv_task_wait).text = "待完成任务：${scoreTaskInfoEntity.ongoingTaskNum}"
    }

    private fun showError(error: DataResult.Error) {
        dismissLoadingDialog()
        showToast(error.errorMessage)
    }

    override fun initView() {
        // 注册事件总线
        EventBus.getDefault().register(this)
        // Unlike the order list screen, only the context is passed here.
        tabAdapter = TabAdapter(this)
        findViewById<RecyclerView>(R.id.rv_tab).adapter = tabAdapter
        // 添加列表项
        tabAdapter?.addItem("未领取")
        tabAdapter?.addItem("待完成")
        tabAdapter?.addItem("已完成")
        tabAdapter?.setOnTabClickListener(this)

        // Fragment order matches the three tab labels: index 0 WAIT_GET, 1 TO_DO, 2 DONE.
        fragmentAdapter = FragmentPagerAdapter<AppFragment<*>>(this)
        // 添加子 Fragment
        fragmentAdapter?.addFragment(ScoreTaskFragment.newInstance(ScoreTaskStatus.WAIT_GET))
        fragmentAdapter?.addFragment(ScoreTaskFragment.newInstance(ScoreTaskStatus.TO_DO))
        fragmentAdapter?.addFragment(ScoreTaskFragment.newInstance(ScoreTaskStatus.DONE))
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = fragmentAdapter
        viewPager.addOnPageChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView; without it the bus would keep this destroyed
        // activity as a subscriber.
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN mode delivers the event on the main thread, whatever thread posted it. This refresh
     * shows no loading dialog, so updated totals just replace the old ones.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AdTaskRefreshEvent) {
        // 处理事件
        viewModel.fetchTaskInfo()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Keeps the tab highlight on the visible page after a swipe or a tab tap.
     */
    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Sets the pager to the tapped index, which in turn triggers onPageSelected.
     */
    override fun onTabClick(recyclerView: RecyclerView?, position: Int): Boolean {
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.currentItem = position
        return true
    }

    companion object {

        /**
         * Starts the screen with a plain Intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ScoreTaskActivity::class.java))
        }
    }

}
