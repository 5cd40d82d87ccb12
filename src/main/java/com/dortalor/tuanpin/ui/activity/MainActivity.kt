/*
 * Hosts the app's four main tabs in a non-swipe pager with a four-column bottom navigation grid,
 * and checks for a newer app version at startup. Tab changes come from nav clicks,
 * SwitchIndexEvent posts on the EventBus, the launching intent and restored state, and all of them
 * pass through selectTab so the pager and the nav highlight stay in step. When the view model
 * reports a newer version, an update dialog offers a download. Confirming binds DownloadService,
 * whose callbacks write progress into that dialog and, on completion, ask whether to install the
 * saved APK. The bound flag is shared by the connection, the listener and onDestroy so the service
 * is unbound at most once.
 */
package com.dortalor.tuanpin.ui.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.dortalor.base.BaseDialog
import com.dortalor.base.FragmentPagerAdapter
import com.dortalor.base.widget.NoScrollViewPager
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.SwitchIndexEvent
import com.dortalor.tuanpin.extension.shake
import com.dortalor.tuanpin.manager.DialogManager
import com.dortalor.tuanpin.service.DownloadService
import com.dortalor.tuanpin.ui.adapter.NavigationAdapter
import com.dortalor.tuanpin.ui.fragment.HeyGroupFragment
import com.dortalor.tuanpin.ui.fragment.HomeFragment
import com.dortalor.tuanpin.ui.fragment.MineFragment
import com.dortalor.tuanpin.ui.fragment.SecKillFragment
import com.dortalor.tuanpin.viewmodel.BaseVM
import app.util.ConnectivityUtil
import config.AppConfig
import app.dialog.ConfirmCallback
import app.dialog.DialogCallback
import app.dialog.MessageDialog
import dialog.UpdateDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import form.ActivityStack
import app.util2.CommonUtils
import app.util2.DebugLog
import java.io.File

/**
 * 首页界面
 */
class MainActivity : AppActivity() {

    /**
     * Holds the four tab fragments in the order initData adds them; their positions are the
     * indices selectTab accepts.
     */
    private var pagerAdapter: FragmentPagerAdapter<AppFragment<AppActivity>>? = null
    private var navigationAdapter: NavigationAdapter? = null
    /**
     * True only between a successful bindService and the first unbind; onDestroy and the download
     * callbacks check it so they never unbind twice.
     */
    private var bound: Boolean = false
    private var serviceConnection: ServiceConnection? = null
    /**
     * Copied from the version response so the install prompt shown after the download can hide its
     * cancel option.
     */
    private var mandatoryUpdate = false
    /**
     * Kept so download progress is written into the same dialog that offered the update;
     * downloadDialog is its underlying dialog, dismissed on completion.
     */
    private var updateDialog: UpdateDialog? = null
    private var downloadDialog: BaseDialog? = null

    /**
     * Bundle key for the current tab across recreation; fragmentClassKey is passed to
     * getIntentClass to pick a tab from the intent.
     */
    private val fragmentIndexKey = "fragmentIndex"
    private val fragmentClassKey = "fragmentClass"
    /**
     * Created on first use and scoped to this activity through ViewModelProvider.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(BaseVM::class.java) }

    /**
     * Ignores null and anything outside 0..3, the four tabs, so an unknown index leaves the
     * current tab; otherwise it moves the pager and the nav highlight together.
     */
    private fun selectTab(integer: Int?) {
        if (integer != null && integer in 0..3) {
            findViewById<NoScrollViewPager>(R.id.vp_home_pager).currentItem = integer
            navigationAdapter?.updateSelectedPosition(integer)
        }
    }

    /**
     * Blank URLs are ignored. The URL and a fixed APK file name go to DownloadService as extras,
     * and the connection hands the service a progress listener once it is bound.
     */
    private fun startDownload(s: String?) {
        if (s.isNullOrBlank()) {
            return
        }
        val intent = Intent(this, DownloadService::class.java)
        intent.putExtra("download_url", s)
        intent.putExtra("download_name", "特鲸喜.apk")
        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                val downloadBinder = service as DownloadService.DownloadBinder
                val downloadService: DownloadService = downloadBinder.getService()
                // The listener is a nested class holding this activity explicitly, so its
                // callbacks can reach updateDialog, bound and serviceConnection.
                downloadService.setOnProgressListener(DownloadProgressListener(this@MainActivity))
            }

            override fun onServiceDisconnected(name: ComponentName?) {
            }

        }
        // bound keeps the result of bindService; if binding fails it stays false, so neither the
        // callbacks nor onDestroy try to unbind.
        bound = bindService(intent, serviceConnection!!, Context.BIND_AUTO_CREATE)
    }

    private fun observeVersionCheck() {
        viewModel.versionData.observe(this) {
            if (it != null) {
                // Offers an update only when the server version number exceeds the local version
                // code and a URL exists. A missing number counts as 0 and never qualifies: server
                // 12 against local 11 shows the dialog, but 11 against 11 does not.
                if ((it.appVersionNumber ?: 0) > AppConfig.getVersionCode() && !TextUtils.isEmpty(it.appUrl)) {
                    mandatoryUpdate = it.isMandatoryUpdate ?: false
                    updateDialog = UpdateDialog(this)
                        .setTitle(it.appVersion + "全新版本已上线")
                        .setContent(it.appNote)
                        .setConfirmCallback(object : ConfirmCallback {
                            override fun onConfirm() {
                                // appUrl was checked as non-empty by the condition above, so the
                                // assertion holds here.
                                startDownload(it.appUrl!!)
                            }
                        }).setMandatory(it.isMandatoryUpdate ?: false)
                    // The raw dialog is kept so onComplete can dismiss it, and DialogManager
                    // displays it.
                    downloadDialog = updateDialog?.getDialog()
                    DialogManager.get(this).show(downloadDialog)
                }
            }
        }
        viewModel.checkVersion()
    }

    override fun getLayoutId(): Int = R.layout.activity_home

    override fun initData() {
        observeVersionCheck()
        // The order here fixes the tab indices 0 to 3 (home, seckill, group, mine). It must match
        // the nav items built in initView and the range in selectTab.
        pagerAdapter = FragmentPagerAdapter(this)
        pagerAdapter?.addFragment(HomeFragment.newInstance())
        pagerAdapter?.addFragment(SecKillFragment.newInstance("FRAGMENT"))
        pagerAdapter?.addFragment(HeyGroupFragment.newInstance())
        pagerAdapter?.addFragment(MineFragment.newInstance())

        findViewById<NoScrollViewPager>(R.id.vp_home_pager).setAdapter(pagerAdapter)

        // Runs the launching intent through onNewIntent after the adapter is attached, so an
        // intent that carries a fragment class opens that tab.
        onNewIntent(intent)
    }

    override fun initView() {

        // Pairs with the unregister in onDestroy; onMessageEvent receives SwitchIndexEvent only
        // while registered.
        EventBus.getDefault().register(this)

        val menus: MutableList<NavigationAdapter.NavigationItem> = mutableListOf()

        menus.add(NavigationAdapter.NavigationItem(getString(R.string.home_nav_index),
            ContextCompat.getDrawable(this, R.drawable.selector_home)!!))

        menus.add(NavigationAdapter.NavigationItem(getString(R.string.home_nav_seckill),
            ContextCompat.getDrawable(this, R.drawable.selector_seckill)!!))

        menus.add(NavigationAdapter.NavigationItem(getString(R.string.home_nav_heygounp),
            ContextCompat.getDrawable(this, R.drawable.selector_heygroup)!!))

        menus.add(NavigationAdapter.NavigationItem(getString(R.string.home_nav_mine),
            ContextCompat.getDrawable(this, R.drawable.selector_mine)!!))

        navigationAdapter = NavigationAdapter(menus)
        // A click shakes the item and switches to the tab at the same position, which relies on
        // nav order matching pager order.
        navigationAdapter?.setOnItemClickListener { adapter, view, position ->
            view.shake()
            selectTab(position)
        }
        // Four spans, so the four nav items fill one row.
        findViewById<RecyclerView>(R.id.rv_home_navigation).layoutManager =
            GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rv_home_navigation).adapter = navigationAdapter
    }

    override fun createImmersionBar(): ImmersionBar = ImmersionBar.with(this)

    /**
     * Exits only when ConnectivityUtil.isFastClick() returns true; otherwise it just shows the
     * exit hint. On exit the task is sent to the back first, and every activity is finished 300 ms
     * later.
     */
    override fun onBackPressed() {
        if (!ConnectivityUtil.isFastClick()) {
            toast(R.string.home_exit_hint)
            return
        }

        moveTaskToBack(false)
        postDelayed({
            // 退出整个应用
            ActivityStack.getInstance().finishAllActivities()
        }, 300)
    }

    /**
     * Detaches both adapters and the click listener, drops the EventBus registration, and unbinds
     * the download service if it is still bound.
     */
    override fun onDestroy() {
        super.onDestroy()

        findViewById<NoScrollViewPager>(R.id.vp_home_pager).adapter = null
        findViewById<RecyclerView>(R.id.rv_home_navigation)?.adapter = null
        navigationAdapter?.setOnItemChildClickListener(null)
        EventBus.getDefault().unregister(this)
        if (bound) {
            unbindService(serviceConnection!!)
            bound = false
        }
    }

    /**
     * Delivered on the main thread, so selectTab can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SwitchIndexEvent) {
        selectTab(event.index)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null index from getFragmentIndex, or a missing adapter, reaches selectTab as null and
        // leaves the tab unchanged.
        selectTab(pagerAdapter?.getFragmentIndex(getIntentClass(fragmentClassKey)))
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is absent, so a missing value falls back to the first tab.
        selectTab(savedInstanceState.getInt(fragmentIndexKey))
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the pager position that onRestoreInstanceState reads back.
        outState.putInt(fragmentIndexKey,
            findViewById<NoScrollViewPager>(R.id.vp_home_pager).currentItem)
    }

    /**
     * Does nothing if either part is blank or the file is not on disk; otherwise it passes the
     * absolute path to CommonUtils.installApk.
     */
    private fun installApk(dir: String?, fileName: String?) {
        if (dir.isNullOrBlank() || fileName.isNullOrBlank()) {
            return
        }
        val apkFile = File(dir, fileName)
        DebugLog.info("安装路径：" + apkFile.absolutePath)
        if (!apkFile.exists()) {
            return
        }
        CommonUtils.installApk(this, apkFile.absolutePath)
    }

    /**
     * Receives DownloadService callbacks. onComplete and onFailed act only while bound is true, so
     * later callbacks after an unbind are ignored.
     */
    private class DownloadProgressListener(
        private val activity: MainActivity,
    ) : DownloadService.OnProgressListener {
        override fun onProgress(f: Float) {
            // Takes a fraction: 0.456 becomes 45.6, truncates to 45 and shows as "45%".
            activity.updateDialog?.setProgressText((f * 100).toInt().toString() + "%")
        }

        /**
         * Shows 100%, closes the progress dialog, unbinds and clears bound before building the
         * install prompt from the reported directory and file name.
         */
        override fun onComplete(dir: String?, fileName: String?) {
            if (activity.bound) {
                activity.updateDialog?.setProgressText("100%")
                activity.downloadDialog?.dismiss()
                if (activity.serviceConnection != null) {
                    activity.unbindService(activity.serviceConnection!!)
                }
                activity.bound = false
                val dialog = MessageDialog(activity).setMessage("下载已完成，是否前往安装")
                    .setCancelable(false)
                    .setCallback(InstallDialogListener(activity, dir,
                        fileName))
                // 强制更新时不提供取消按钮
                if (activity.mandatoryUpdate) {
                    dialog.setCancelVisible(false)
                    dialog.setCancelText("")
                } else {
                    dialog.setCancelText("取消")
                }
                dialog.show()
            }
        }

        override fun onFailed() {
            if (activity.bound) {
                // The update dialog stays open, with the failure text in place of the percentage.
                activity.updateDialog?.setProgressText("下载失败，请稍后重试")
                activity.unbindService(activity.serviceConnection!!)
                activity.bound = false
            }
        }

        /**
         * Confirm installs the downloaded file through installApk; cancel only dismisses the
         * prompt.
         */
        private class InstallDialogListener(
            private val activity: MainActivity,
            private val dir: String?,
            private val fileName: String?,
        ) : DialogCallback {
            override fun onConfirm(dialog: BaseDialog?) {
                activity.installApk(dir, fileName)
            }

            override fun onCancel(dialog: BaseDialog?) {
                super.onCancel(dialog)
                dialog?.dismiss()
            }

        }

    }
}
