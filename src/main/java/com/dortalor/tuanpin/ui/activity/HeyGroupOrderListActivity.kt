/*
 * Shows group-buy orders split by status, using a horizontal tab strip in a RecyclerView and a
 * ViewPager that holds one HeyGroupOrderFragment per status. Tab position and page index are the
 * same number, so a tab click moves the pager and a swipe reselects the matching tab. Both
 * adapters are built in initView, and the tab and page callbacks are only registered there.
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
import com.dortalor.tuanpin.entity.enums.HeyGroupOrderStatus
import com.dortalor.tuanpin.ui.adapter.TabAdapter
import com.dortalor.tuanpin.ui.fragment.HeyGroupOrderFragment

import aop.CheckLogin

/**
 *    desc   : 拼团订单列表
 */
class HeyGroupOrderListActivity : AppActivity(), ViewPager.OnPageChangeListener,
    TabAdapter.OnTabClickListener {

    /**
     * Holds the nine tab titles. It is read again in onPageSelected to move the highlight when the
     * user swipes instead of tapping.
     */
    private var tabAdapter: TabAdapter? = null

    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_hey_group_order_list
    }

    override fun initView() {

        tabAdapter = TabAdapter(this,4)
        findViewById<RecyclerView>(R.id.rv_tab).adapter = tabAdapter

        tabAdapter?.apply {
            // Title order must match the fragment order below, because position n of the strip is
            // page n of the pager. For example, tab 3 shows the FAIL_GROUP list.
            addTitle("全部")
            addTitle("待付款")
            addTitle("待开团")
            addTitle("拼团失败")
            addTitle("待发货")
            addTitle("待收货")
            addTitle("已完成")
            addTitle("流团")
            addTitle("交易关闭")
            setOnTabClickListener(this@HeyGroupOrderListActivity)
        }

        pagerAdapter = FragmentPagerAdapter(this)
        // pagerAdapter was assigned on the line above, so each null-checked addFragment call here
        // always runs. Every status gets its own fragment instance.
        with(pagerAdapter) {
            this?.addFragment(HeyGroupOrderFragment.newInstance(HeyGroupOrderStatus.ALL))
            this?.addFragment(HeyGroupOrderFragment.newInstance(HeyGroupOrderStatus.WAIT_PAY))
            this?.addFragment(HeyGroupOrderFragment.newInstance(HeyGroupOrderStatus.WAIT_OPEN))
            this?.addFragment(HeyGroupOrderFragment.newInstance(HeyGroupOrderStatus.FAIL_GROUP))
            this?.addFragment(HeyGroupOrderFragment.newInstance(HeyGroupOrderStatus.WAIT_SEND))
            this?.addFragment(HeyGroupOrderFragment.newInstance(HeyGroupOrderStatus.WAIT_RECEIVE))
            this?.addFragment(HeyGroupOrderFragment.newInstance(HeyGroupOrderStatus.DONE))
            this?.addFragment(HeyGroupOrderFragment.newInstance(HeyGroupOrderStatus.LOSS_GROUP))
            this?.addFragment(HeyGroupOrderFragment.newInstance(HeyGroupOrderStatus.CLOSED))
        }

        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        // The activity itself listens, so swipes reach onPageSelected and keep the tab strip in
        // step.
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(this)
    }

    override fun initData() {
    }

    /**
     * The tab index is used directly as the page index, which depends on the matching order set up
     * in initView.
     */
    override fun onTabClick(recyclerView: RecyclerView?, position: Int): Boolean {
        findViewById<ViewPager>(R.id.viewpager).currentItem = position
        return true
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int, positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * This fires for swipes and also when currentItem is changed in code, so a tab click lands
     * here too and reselects the same tab.
     */
    override fun onPageSelected(position: Int) {
        tabAdapter?.apply {
            selectTab(position)
        }
    }


    companion object {

        // Woven by the login aspect: opens the login screen instead when no user is signed in
        @CheckLogin
        fun start(context: Context) {
            context.startActivity(Intent(context, HeyGroupOrderListActivity::class.java))
        }

    }

}
