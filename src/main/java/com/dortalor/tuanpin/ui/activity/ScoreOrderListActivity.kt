/*
 * Shows the user's score orders split into nine status tabs, each backed by a ScoreOrderFragment
 * inside a ViewPager. The RecyclerView tab strip and the pager are kept in step both ways: swiping
 * a page highlights the matching tab through onPageSelected, and tapping a tab moves the pager
 * through onTabClick. Tabs and fragments are matched only by index, so the two add sequences in
 * initView must keep the same order and count.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.dortalor.base.FragmentPagerAdapter
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.enums.ScoreOrderStatus
import com.dortalor.tuanpin.ui.adapter.TabAdapter
import com.dortalor.tuanpin.ui.fragment.ScoreOrderFragment

import aop.CheckLogin

class ScoreOrderListActivity: AppActivity(),
    ViewPager.OnPageChangeListener,
    TabAdapter.OnTabClickListener {

    private var tabAdapter: TabAdapter? = null
    private var fragmentAdapter: FragmentPagerAdapter<AppFragment<*>>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_score_order_list
    }

    override fun initView() {
        tabAdapter = TabAdapter(this, 4)
        findViewById<RecyclerView>(R.id.rv_tab).adapter = tabAdapter
        // 添加列表项
        tabAdapter?.addItem("全部")
        tabAdapter?.addItem("待付款")
        tabAdapter?.addItem("待转卖")
        tabAdapter?.addItem("转卖中")
        tabAdapter?.addItem("转卖成功")
        tabAdapter?.addItem("待发货")
        tabAdapter?.addItem("待收货")
        tabAdapter?.addItem("已完成")
        tabAdapter?.addItem("交易关闭")
        tabAdapter?.setOnTabClickListener(this)

        // Fragments are added in the same order as the tab labels above, so the tab at index 2
        // opens the TO_BE_RESELL fragment; adding a status to only one list shifts every later
        // pairing.
        fragmentAdapter = FragmentPagerAdapter<AppFragment<*>>(this)
        // 添加子 Fragment
        fragmentAdapter?.addFragment(ScoreOrderFragment.newInstance(ScoreOrderStatus.ALL))
        fragmentAdapter?.addFragment(ScoreOrderFragment.newInstance(ScoreOrderStatus.WAIT_PAY))
        fragmentAdapter?.addFragment(ScoreOrderFragment.newInstance(ScoreOrderStatus.TO_BE_RESELL))
        fragmentAdapter?.addFragment(ScoreOrderFragment.newInstance(ScoreOrderStatus.RESELLING))
        fragmentAdapter?.addFragment(ScoreOrderFragment.newInstance(ScoreOrderStatus.RESOLD))
        fragmentAdapter?.addFragment(ScoreOrderFragment.newInstance(ScoreOrderStatus.WAIT_SEND))
        fragmentAdapter?.addFragment(ScoreOrderFragment.newInstance(ScoreOrderStatus.WAIT_RECEIVE))
        fragmentAdapter?.addFragment(ScoreOrderFragment.newInstance(ScoreOrderStatus.DONE))
        fragmentAdapter?.addFragment(ScoreOrderFragment.newInstance(ScoreOrderStatus.CLOSED))
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = fragmentAdapter
        // Registering this activity as listener is what lets swipes update the tab highlight.
        viewPager.addOnPageChangeListener(this)
    }

    override fun initData() {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Also runs when onTabClick sets currentItem to a different page, so the highlight follows
     * both swipes and taps.
     */
    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * The pager is looked up again on every click rather than kept in a field; position is used
     * directly as the page index.
     */
    override fun onTabClick(recyclerView: RecyclerView?, position: Int): Boolean {
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.currentItem = position
        return true
    }

    companion object {

        /**
         * Launching goes through this helper, which carries the CheckLogin annotation; it builds a
         * plain Intent with no extras.
         */
        @CheckLogin
        fun start(context: Context) {
            val intent = Intent(context, ScoreOrderListActivity::class.java)
            context.startActivity(intent)
        }
    }

}
