/*
 * Shows the home feed. On start it shows an empty placeholder and asks HomeVM to load home data.
 * Results come back through three LiveData observers: the list goes to HomeAdapter, adverts open a
 * dialog, and errors switch to a network-error state with a retry. A reload can come from
 * pull-to-refresh, from the app returning to the foreground through an ActivityStack callback, or
 * from a SecKillActRefreshEvent on EventBus. The EventBus and ActivityStack registrations made
 * during setup are undone together in onDestroyView.
 */
package com.dortalor.tuanpin.ui.fragment

import android.app.Activity
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.ui.host.StatusHost
import app.util.ConnectivityUtil
import app.util2.DebugLog
import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.AdvertEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.HomeEntity
import com.dortalor.tuanpin.entity.SecKillActRefreshEvent
import com.dortalor.tuanpin.manager.DialogManager
import com.dortalor.tuanpin.other.AppBarStateListener
import com.dortalor.tuanpin.ui.activity.SearchActivity
import com.dortalor.tuanpin.ui.activity.SignInActivity
import com.dortalor.tuanpin.ui.adapter.HomeAdapter
import com.dortalor.tuanpin.ui.dialog.HomeAdDialog
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.HomeVM
import form.ActivityStack
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment () : AppFragment<AppActivity>() , StatusHost {

    companion object {

        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }
    /**
     * Passing this fragment to ViewModelProvider scopes the view model to the fragment, so it is
     * created once on first access.
     */
    private val homeViewModel: HomeVM by lazy {
        ViewModelProvider(this).get(HomeVM::class.java)
    }



    override fun getStatusLayout() = findViewById<StatusLayout>(R.id.layout_status)

    override fun getLayoutId()= R.layout.fragment_home

    /**
     * Built with requireActivity, so it must first be touched while the fragment is attached;
     * initView does this when it sets the RecyclerView adapter.
     */
    private val homeAdapter by lazy {
        HomeAdapter(requireActivity())
    }

    /**
     * Only the foreground hook does work: each return of the app to the foreground reloads the
     * home data.
     */
    private val lifecycleCallback = object : ActivityStack.LifecycleCallback{

        override fun onAppForeground(activity: Activity?) {
            homeViewModel.loadHomeData()
        }

        override fun onAppBackground(activity: Activity?) {

        }

        override fun onAppCreate(activity: Activity?) {

        }

        override fun onAppDestroy(activity: Activity?) {

        }

    }
    /**
     * The observers use this fragment as the lifecycle owner. The empty state stays visible until
     * the first list or error arrives.
     */
    override fun initData() {
        ActivityStack.getInstance().registerCallback(lifecycleCallback)
        homeViewModel.getHomeLiveData().observe(this) {
            onListLoaded(it)
        }
        homeViewModel.getAdvertLiveData().observe(this) {
            onAdvertsLoaded(it)
        }
        homeViewModel.generalError.observe(this) {
            onLoadError(it)
        }
        showEmpty()
        homeViewModel.loadHomeData()
    }

    /**
     * Each load replaces the whole list rather than appending to it. The refresh spinner is
     * stopped here whether the load came from a pull or from another trigger.
     */
    private fun onListLoaded(list: List<HomeEntity>?) {
        showContent()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        homeAdapter.setList(list)
    }

    /**
     * Every advert emission opens a new HomeAdDialog through DialogManager.
     */
    private fun onAdvertsLoaded(adverts: List<AdvertEntity>) {
        showAdDialog(adverts)
    }

    override fun initView() {
        // Pairs with the unregister call in onDestroyView; onMessageEvent is the subscriber method
        // EventBus finds.
        EventBus.getDefault().register(this)

        ImmersionBar.setTitleBar(this, findViewById<StatusLayout>(R.id.layout_status))
        setOnClickListener(findViewById<View>(R.id.ll_search), findViewById<View>(R.id.dtv_signIn))

        (findViewById<RecyclerView>(R.id.rv_home).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.rv_home).itemAnimator?.changeDuration = 0

        findViewById<RecyclerView>(R.id.rv_home).layoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(R.id.rv_home).isNestedScrollingEnabled = true
        findViewById<RecyclerView>(R.id.rv_home).adapter = homeAdapter

        // Pull-to-refresh uses the same load as start-up; onListLoaded or onLoadError stops the
        // spinner.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            homeViewModel.loadHomeData()
        }

        // Only fully expanded and fully collapsed states change the background; states in between
        // keep whichever background was set last.
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                if (state == State.EXPANDED) {
                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout).setBackgroundResource(R.drawable.home_top_bg)
                } else if (state == State.COLLAPSED) {
                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout).setBackgroundResource(R.color.home_bg)
                }
            }
        })
    }

    private fun showAdDialog(mAdsList: List<AdvertEntity>){
        DialogManager.get(requireActivity()).show(
            HomeAdDialog.Builder(requireActivity(), mAdsList).create()
        )
    }

    /**
     * Matches the clicked view by identity against the two registered views; any other view is
     * ignored here.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view){
            findViewById<View>(R.id.ll_search) -> {
                SearchActivity.start(requireActivity())
            }
            findViewById<View>(R.id.dtv_signIn) -> {
                SignInActivity.start(requireActivity())
            }
        }
    }

    /**
     * Removes both registrations made in initView and initData, so events and foreground callbacks
     * stop reaching this fragment once its view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        ActivityStack.getInstance().unregisterCallback(lifecycleCallback)
    }


    /**
     * The retry action resets to the empty placeholder and repeats the full home load.
     */
    private fun onLoadError(errEnty: DataResult.Error){
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        showNetworkError {
            showEmpty()
            homeViewModel.loadHomeData()
        }
    }

    // 接收秒杀专区状态变化的消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SecKillActRefreshEvent) {
        // The event is dropped while the app is in the background or offline; in the background
        // case, the foreground callback reloads once the app returns.
        if (ActivityStack.getInstance().isForeground && !ConnectivityUtil.isOffline()) {
            DebugLog.info("kai", "home接收到SecKillActRefreshEvent")
            homeViewModel.loadHomeData()
        }
    }

}
