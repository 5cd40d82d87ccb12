/*
 * Shows one flash-sale activity as a row of session tabs over a ViewPager of goods-list pages,
 * with an optional background image. The id and image URL arrive as intent extras set by start;
 * initView reads them, loads the background and computes the tab width, and initData observes
 * SecKillVM and asks it for the session times. Each time result rebuilds the tabs and pages
 * together, and page swipes and tab taps keep the two selections in step. The times are fetched
 * again on ActivityStack resume reports and on SecKillActRefreshEvent, and both registrations are
 * undone in onDestroy.
 */
package com.dortalor.tuanpin.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.gyf.immersionbar.ImmersionBar
import com.dortalor.base.FragmentPagerAdapter
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.SecKillActRefreshEvent
import com.dortalor.tuanpin.entity.SecKillActTimeEntity
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.invisible
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.adapter.TabAdapter
import com.dortalor.tuanpin.ui.fragment.SecKillGoodsListFragment
import com.dortalor.tuanpin.viewmodel.SecKillVM
import com.bumptech.glide.request.target.CustomTarget
import app.util.ConnectivityUtil
import app.util.DensityUtil
import form.ActivityStack
import toast.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SecKillActActivity : AppActivity(),
    ViewPager.OnPageChangeListener,
    TabAdapter.OnTabClickListener {

    /**
     * Read from the KEY_IMG extra; null when start was given a null URL.
     */
    private var imageUrl: String? = null
    private var activityId: String? = null
    private val viewModel: SecKillVM by lazy {
        ViewModelProvider(this).get(SecKillVM::class.java)
    }
    private var tabAdapter: TabAdapter? = null
    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null
    /**
     * Pixel width handed to every TabAdapter; it is 0 until initView has computed it.
     */
    private var itemWidth = 0
    /**
     * Registered with ActivityStack in initData; on each resume report it fetches the session
     * times again, without checking which activity is passed in.
     */
    private val lifecycleCallback = object : ActivityStack.ActivityCallback {
        override fun onActivityResumed(activity: Activity?) {
            viewModel.loadActTime(activityId)
        }

        override fun onActivityPaused(activity: Activity?) {
        }

        override fun onActivityDestroyed(activity: Activity?) {
        }

        override fun onActivityStopped(activity: Activity?) {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_seckill_act
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        activityId = intent.getStringExtra("KEY_ID")
        imageUrl = intent.getStringExtra("KEY_IMG")
        loadBackground()
        ImmersionBar.setTitleBar(this, findViewById<ConstraintLayout>(R.id.cl_container))
        setOnClickListener(findViewById<LinearLayout>(R.id.ll_back))
        // Each tab takes a quarter of the screen width left after the side paddings
        val width = DensityUtil.getScreenWidth(this)
        // Both dimensions are doubled to cover the left and right sides. For example, with a 1080
        // px screen, dimen_30 = 45 px and dimen_10 = 15 px, paddingOffset is 120 and each tab gets
        // (1080 - 120) / 4 = 240 px, truncated by toInt.
        val padding_30 = resources.getDimension(R.dimen.dimen_30) * 2
        val padding_10 = resources.getDimension(R.dimen.dimen_10) * 2
        val paddingOffset = padding_30 + padding_10
        itemWidth = ((width - paddingOffset) / 4).toInt()
        findViewById<ViewPager>(R.id.vp_session).addOnPageChangeListener(this)
    }

    override fun initData() {
        ActivityStack.getInstance().addCallback(lifecycleCallback)
        // Each emitted time entity rebuilds the tabs and pages, and each error is shown as a
        // toast.
        viewModel.actTime.observe(this) { setupSessions(this, it) }
        viewModel.generalError.observe(this) { showError(this, it) }
        viewModel.loadActTime(activityId)
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int,
    ) {
    }

    /**
     * Keeps the tab row in step when the user swipes; tab i and page i stand for the same session
     * because setupSessions adds them in one loop.
     */
    override fun onPageSelected(position: Int) {
        tabAdapter?.selectTab(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Moving the pager on a tap makes ViewPager fire onPageSelected when the page changes, which
     * then marks the tab selected.
     */
    override fun onTabClick(recyclerView: RecyclerView?, position: Int): Boolean {
        findViewById<ViewPager>(R.id.vp_session).setCurrentItem(position)
        return true
    }

    @SingleClick
    override fun onClick(view: View?) {
        if (view == findViewById<LinearLayout>(R.id.ll_back)) {
            finish()
        }
    }

    private fun loadBackground() {
        Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    bitmap: Bitmap,
                    transition: Transition<in Bitmap>?,
                ) {
                    findViewById<AppCompatImageView>(R.id.bg_secKill).visible()
                    findViewById<AppCompatImageView>(R.id.bg_secKill).setImageBitmap(bitmap)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    findViewById<AppCompatImageView>(R.id.bg_secKill).invisible()
                }

                // Called when Glide releases the bitmap; the view is hidden so it no longer shows
                // it.
                override fun onLoadCleared(placeholder: Drawable?) {
                    findViewById<AppCompatImageView>(R.id.bg_secKill).invisible()
                }
            })
    }

    private fun setupSessions(activity: SecKillActActivity, time: SecKillActTimeEntity) {
        val tv = activity.findViewById<TextView>(R.id.tv_time_end)
        tv.gone()
        // Fresh adapters replace any previous ones on every result. A null saInterval falls back
        // to 10 for the tab adapter only, while each fragment receives saInterval as it is.
        tabAdapter = TabAdapter(this, itemWidth, time.saInterval ?: 10)
        tabAdapter?.setOnTabClickListener(this)
        activity.findViewById<RecyclerView>(R.id.rv_secKill_tab).adapter = tabAdapter
        pagerAdapter = FragmentPagerAdapter(this)
        // A null saTimes leaves both adapters empty.
        time.saTimes?.forEach {
            tabAdapter?.add(it)
            pagerAdapter?.addFragment(
                SecKillGoodsListFragment.newInstance(time.saId, it, time.saInterval, true)
            )
        }
        findViewById<ViewPager>(R.id.vp_session).adapter = pagerAdapter
    }

    private fun showError(activity: SecKillActActivity, it: DataResult.Error) {
        activity.showToast(it.errorMessage)
    }

    /**
     * Undoes the EventBus registration from initView and the ActivityStack callback from initData,
     * so neither keeps calling into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        ActivityStack.getInstance().removeCallback(lifecycleCallback)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SecKillActRefreshEvent) {
        // Refreshes only while ActivityStack reports the app in the foreground and a network is
        // available; otherwise the event is dropped.
        if (ActivityStack.getInstance().isForeground && ConnectivityUtil.isNetworkAvailable()) {
            Logger.tag("alex").info("home接收到SecKillActRefreshEvent")
            viewModel.loadActTime(activityId)
        }
    }

    companion object {
        /**
         * Writes the same KEY_ID and KEY_IMG extras that initView reads back.
         */
        fun start(context: Context, id: String?, imageUrl: String?) {
            val intent = Intent(context, SecKillActActivity::class.java)
            intent.putExtra("KEY_ID", id)
            intent.putExtra("KEY_IMG", imageUrl)
            context.startActivity(intent)
        }
    }
}
