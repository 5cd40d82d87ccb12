/*
 * Shows seckill orders in a swipeable pager of nine pages, one per order status plus a final batch
 * after-sale page, with a matching row of nine tabs above it. `initData` calls `setupTabs`, which
 * fills both adapters in the same order, so a tab's position is also its page's index. The two
 * views are kept in step both ways: a tab click moves the pager, and every page change, whether
 * from a swipe or that click, selects the tab at the new position through `onPageSelected`.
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
import com.dortalor.tuanpin.entity.enums.SecKillOrderStatus
import com.dortalor.tuanpin.ui.adapter.TabAdapter
import com.dortalor.tuanpin.ui.fragment.SecKillOrderFragment
import com.dortalor.tuanpin.ui.fragment.SecKillOrderSaleAfterFragment

import login.LoginRequired

class SecKillOrderListActivity : AppActivity(), ViewPager.OnPageChangeListener, TabAdapter.OnTabClickListener{

    private var tabAdapter: TabAdapter? = null
    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null


    //检测是否登录
    companion object Launcher {

        @LoginRequired
        fun start(context: Context) {
            context.startActivity(Intent(context, SecKillOrderListActivity::class.java))
        }
    }




    /**
     * 设置分类列表
     */
    private fun setupTabs() {
        tabAdapter = TabAdapter(this, 4)
        findViewById<RecyclerView>(R.id.rv_tab).adapter = tabAdapter

        // These labels must stay in the same order as the fragments added below, because both use
        // the same position. For example, position 8 is "批量售后" and shows
        // `SecKillOrderSaleAfterFragment`.
        tabAdapter?.addTab("全部")
        tabAdapter?.addTab("待付款")
        tabAdapter?.addTab("待秒杀")
        tabAdapter?.addTab("秒杀失败")
        tabAdapter?.addTab("待发货")
        tabAdapter?.addTab("待收货")
        tabAdapter?.addTab("售后")
        tabAdapter?.addTab("已完成")
        tabAdapter?.addTab("批量售后")
        tabAdapter?.setOnTabClickListener(this)

        pagerAdapter = FragmentPagerAdapter(this)
        pagerAdapter?.addFragment(SecKillOrderFragment.newInstance(SecKillOrderStatus.ALL))
        pagerAdapter?.addFragment(SecKillOrderFragment.newInstance(SecKillOrderStatus.WAIT_PAY))
        pagerAdapter?.addFragment(SecKillOrderFragment.newInstance(SecKillOrderStatus.WAIT_OPEN))
        pagerAdapter?.addFragment(SecKillOrderFragment.newInstance(SecKillOrderStatus.FAIL_REFUND))
        pagerAdapter?.addFragment(SecKillOrderFragment.newInstance(SecKillOrderStatus.WAIT_SEND))
        pagerAdapter?.addFragment(SecKillOrderFragment.newInstance(SecKillOrderStatus.WAIT_RECEIVE))
        pagerAdapter?.addFragment(SecKillOrderFragment.newInstance(SecKillOrderStatus.AFTER_SALE))
        pagerAdapter?.addFragment(SecKillOrderFragment.newInstance(SecKillOrderStatus.DONE))
        pagerAdapter?.addFragment(SecKillOrderSaleAfterFragment.newInstance())

        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        // Without this listener, swiping would change the page but leave the old tab highlighted.
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(this)
    }

    /**
     * Only the pager is moved here. The tab highlight is then updated by the `onPageSelected`
     * callback that the page change fires.
     */
    override fun onTabClick(recyclerView: RecyclerView?, position: Int): Boolean {
        findViewById<ViewPager>(R.id.viewpager).currentItem = position
        return true
    }

    override fun initData() {
        setupTabs()
    }

    override fun initView() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sec_kill_order_list
    }

    /**
     * These scroll callbacks are required by `OnPageChangeListener` but need no handling here.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * For example, swiping to page 2 (WAIT_OPEN) selects the "待秒杀" tab.
     */
    override fun onPageSelected(position: Int) {
        tabAdapter?.selectTab(position)
    }
}
