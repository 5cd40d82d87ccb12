/*
 * Shows orders in six pages, one per NormalOrderStatus, under a tab strip. initTabs fills a
 * TabAdapter and a FragmentPagerAdapter in the same order, so a tab index and a page index name
 * the same status. Page changes move the tab highlight, and tab taps move the pager. start passes
 * the first page to show through an intent extra.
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
import com.dortalor.tuanpin.entity.enums.NormalOrderStatus
import com.dortalor.tuanpin.ui.adapter.TabAdapter
import com.dortalor.tuanpin.ui.fragment.NormalOrderFragment
import login.LoginRequired

class NormalOrderListActivity : AppActivity(), ViewPager.OnPageChangeListener, TabAdapter.OnTabClickListener {
    private var tabAdapter: TabAdapter? = null
    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_normal_order_list
    }

    override fun initView() {

    }

    override fun initData() {
        initTabs()
    }

    /**
     * Tab labels and fragments must be added in the same order; adding a tab without a fragment at
     * the same index would make taps open the wrong status.
     */
    private fun initTabs() {
        tabAdapter = TabAdapter(this, 4)
        findViewById<RecyclerView>(R.id.rv_tab).adapter = tabAdapter
        tabAdapter?.addItem("全部")
        tabAdapter?.addItem("待付款")
        tabAdapter?.addItem("待发货")
        tabAdapter?.addItem("待收货")
        tabAdapter?.addItem("已完成")
        tabAdapter?.addItem("交易关闭")
        tabAdapter?.setOnTabClickListener(this)
        pagerAdapter = FragmentPagerAdapter<AppFragment<*>>(this).apply {
            addFragment(NormalOrderFragment.newInstance(NormalOrderStatus.ALL))
        }
        pagerAdapter?.addFragment(NormalOrderFragment.newInstance(NormalOrderStatus.WAIT_PAY))
        pagerAdapter?.addFragment(NormalOrderFragment.newInstance(NormalOrderStatus.WAIT_SEND))
        pagerAdapter?.addFragment(NormalOrderFragment.newInstance(NormalOrderStatus.WAIT_RECEIVE))
        pagerAdapter?.addFragment(NormalOrderFragment.newInstance(NormalOrderStatus.DONE))
        pagerAdapter?.addFragment(NormalOrderFragment.newInstance(NormalOrderStatus.CLOSED))
        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(this)
        // With no extra, the list opens on page 0, the ALL orders page.
        val position = intent.getIntExtra(positionKey, 0)
        // Without smooth scrolling, the screen opens on the page instead of animating across
        // pages; the page listener is registered above, so it hears this change.
        findViewById<ViewPager>(R.id.viewpager).setCurrentItem(position, false)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Runs for swipes and for tab-driven moves alike, so the tab highlight follows the pager.
     */
    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onTabClick(recyclerView: RecyclerView?, index: Int): Boolean {
        // Smooth-scrolls to the tapped page, and onPageSelected then updates the tab highlight.
        findViewById<ViewPager>(R.id.viewpager).setCurrentItem(index)
        return true
    }

    companion object {
        /**
         * start and initTabs must both use this key for the position to arrive.
         */
        private val positionKey = "KEY_POSITION"

        // Opens the order list on the given tab; only runs for a logged-in user.
        @LoginRequired
        fun start(context: Context, position: Int) {
            val intent = Intent(context, NormalOrderListActivity::class.java)
            intent.putExtra(positionKey, position)
            context.startActivity(intent)
        }
    }
}
