/*
 * Flash-sale page: a vertical banner of join records with an avatar row, a tab row of themes and a
 * ViewPager with one SecKillThemeListFragment per theme. initData calls loadData, which shows
 * loading and asks SecKillVM for the page data; fragmentData then drives showData, and
 * generalError shows a retryable network error. Tab clicks set the pager page, and page changes
 * set the selected tab. The fragment registers with EventBus in initView and unregisters in
 * onDestroyView, and an index event switches the page.
 */
package com.dortalor.tuanpin.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dortalor.base.FragmentPagerAdapter
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.SecKillFragmentEntity
import com.dortalor.tuanpin.entity.SecKillJoinListEntity
import com.dortalor.tuanpin.entity.SecKillSwitchIndexEvent
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.ui.adapter.AvatarAdapter
import com.dortalor.tuanpin.ui.adapter.SecKillBannerAdapter
import com.dortalor.tuanpin.ui.adapter.TabAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.SecKillVM
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import app.ui.host.StatusHost
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 秒杀：参与滚动播栏（头像 + 秒杀记录），主题标签，每个主题一页活动列表。
 * "FRAGMENT" is the main tab (no back button); "ACTIVITY" is SecKillActivity's page (back finishes it).
 */
class SecKillFragment : AppFragment<AppActivity>(), StatusHost, ViewPager.OnPageChangeListener,
    TabAdapter.OnTabClickListener {

    companion object {
        /**
         * The value is stored under KEY_FROM; initView shows a finishing back button only for
         * "ACTIVITY" and hides the left view for any other or missing value.
         */
        fun newInstance(from: String): SecKillFragment {
            return SecKillFragment().apply {
                arguments = Bundle().apply { putString("KEY_FROM", from) }
            }
        }
    }

    /**
     * Scoped to this fragment, not the activity, so each instance loads its own data.
     */
    private val viewModel: SecKillVM by lazy { ViewModelProvider(this)[SecKillVM::class.java] }
    /**
     * Set in initView; showData dereferences it with !!, so showData must only run after initView.
     */
    private var avatarAdapter: AvatarAdapter? = null
    private var tabAdapter: TabAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_seckill

    override fun getStatusLayout(): StatusLayout = requireView().findViewById(R.id.layout_status)

    override fun initView() {
        val titleBar = requireView().findViewById<TitleBar>(R.id.titleBar)
        ImmersionBar.setTitleBar(this, titleBar)
        if ("ACTIVITY" == arguments?.getString("KEY_FROM")) {
            titleBar.setOnTitleBarListener(object : OnTitleBarListener {
                override fun onLeftClick(view: View) {
                    requireActivity().finish()
                }
            })
        } else {
            titleBar.leftView.gone()
        }
        avatarAdapter = AvatarAdapter(-1, 24f)
        val rvAvatar = requireView().findViewById<RecyclerView>(R.id.rv_join_avatar)
        // The avatar row cannot be scrolled by the user; see NoScrollLayoutManager.
        rvAvatar.layoutManager = NoScrollLayoutManager(requireContext())
        rvAvatar.adapter = avatarAdapter
        tabAdapter = TabAdapter(requireContext(), 1, false)
        tabAdapter?.setOnTabClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv_secKill_tab).adapter = tabAdapter
        requireView().findViewById<ViewPager>(R.id.vp_secKill).addOnPageChangeListener(this)
        // Paired with unregister in onDestroyView, so events are received only while a view
        // exists.
        EventBus.getDefault().register(this)
    }

    override fun observeData() {
        // Observed with viewLifecycleOwner so delivery stops when the view is destroyed.
        viewModel.fragmentData.observe(viewLifecycleOwner) { showData(it) }
        viewModel.generalError.observe(viewLifecycleOwner) {
            showToast(it.errorMessage)
            // Retry reruns loadData, which shows loading again before refetching.
            showNetworkError { loadData() }
        }
    }

    override fun initData() = loadData()

    private fun loadData() {
        showLoading()
        viewModel.loadFragmentData()
    }

    private fun showData(entity: SecKillFragmentEntity) {
        showContent()
        val joinList = entity.joinData?.data?.list
        // A missing orderNum shows as 0.
        requireView().findViewById<TextView>(R.id.tv_joinNum).text =
            getString(R.string.seckill_join_num, entity.joinData?.data?.orderNum ?: 0)
        val banner = requireView().findViewById<Banner<SecKillJoinListEntity.SecKillJoinDataEntity, SecKillBannerAdapter>>(R.id.banner_join)
        // The banner gets a mutable copy of the join list, scrolls vertically and ignores swipes;
        // JoinPageListener adds each shown record to the avatar row.
        banner.setAdapter(SecKillBannerAdapter(requireContext(), joinList?.toMutableList()))
            .setOrientation(Banner.VERTICAL)
            .setUserInputEnabled(false)
            .addOnPageChangeListener(JoinPageListener(avatarAdapter!!, entity))
            .addBannerLifecycleObserver(viewLifecycleOwner)
        // A separate copy of the join list is handed to every theme page; it is null when there is
        // no join list.
        val fakeUsers = joinList?.let { ArrayList(it) }
        val pagerAdapter = FragmentPagerAdapter<AppFragment<AppActivity>>(this)
        // Clearing the tabs and building a new pager adapter keep a second showData call from
        // stacking tabs. Example: three themes give tabs 0–2 matching pages 0–2.
        tabAdapter?.clear()
        entity.themeListData?.data?.forEach {
            tabAdapter?.addTab(it.topicName.orEmpty())
            pagerAdapter.addFragment(SecKillThemeListFragment.newInstance(it.topicId.orEmpty(), fakeUsers), it.topicName)
        }
        requireView().findViewById<ViewPager>(R.id.vp_secKill).adapter = pagerAdapter
        // Selects the first tab to match the pager's initial page.
        tabAdapter?.setSelectedPosition(0)
    }

    override fun onTabClick(recyclerView: RecyclerView?, position: Int): Boolean {
        requireView().findViewById<ViewPager>(R.id.vp_secKill).currentItem = position
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    // 首页“超级秒杀”：切换到对应主题
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SecKillSwitchIndexEvent) {
        val pager = view?.findViewById<ViewPager>(R.id.vp_secKill) ?: return
        // Ignores out-of-range indexes. With three pages, index 3 is dropped. Before showData the
        // adapter is null, the count is 0, and every index is dropped.
        if (event.index in 0 until (pager.adapter?.count ?: 0)) {
            pager.currentItem = event.index
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Banner page listener that resets the avatar selection to 0 and adds the join record at the
     * same position, read from the list the banner was built from.
     */
    class JoinPageListener(private val adapter: AvatarAdapter, private val entity: SecKillFragmentEntity) :
        OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            adapter.setSelectedIndex(0)
            adapter.addData(entity.joinData?.data?.list?.get(position))
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    /**
     * Horizontal linear layout that reports it cannot scroll horizontally, so the row does not
     * respond to drags.
     */
    class NoScrollLayoutManager(context: Context?) :
        LinearLayoutManager(context, HORIZONTAL, false) {
        override fun canScrollHorizontally(): Boolean {
            return false
        }
    }
}
