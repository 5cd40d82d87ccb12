/*
 * Application subclass that runs setup only in the process named com.dortalor.tuanpin. It saves
 * itself as instance and initializes MMKV, and when the app_privacy_1 flag is true it starts
 * Bugly, JPush and JShare. After that, initSdks sets global TitleBar and SmartRefreshLayout
 * defaults, the ToastUtils helpers, crash handling, the activity stack, debug logging and a
 * network-lost toast, and clears the JVM proxy properties. Low-memory callbacks are passed on to
 * Glide.
 */
package com.dortalor.tuanpin

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatformConfig
import cn.jpush.android.api.JPushInterface
import com.bumptech.glide.Glide
import com.hjq.bar.TitleBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import config.AppConfig
import toast.Logger
import form.ActivityStack
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.order.CrashHandler
import app.order.HttpClientConfig
import app.order.LogPrinter
import app.order.NetworkConfig
import app.order.TitleBarStyle
import toast.ToastUtils
import app.util2.AppInstallChecker
import app.util2.KvStore

class MainApplication : Application() {
    companion object {
        /**
         * Because the property is lateinit and assigned only after the process check, reading it
         * in any other process throws UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: MainApplication
    }

    override fun onCreate() {
        super.onCreate()
        // 仅在主进程中初始化
        val packageName = AppInstallChecker.getProcessName(this)
        // A null or different process name returns before any setup, leaving instance unset and no
        // SDK initialized in that process.
        if (packageName == null || packageName != "com.dortalor.tuanpin") {
            return
        }
        instance = this

        initStorageAndPrivacy()
        // Storage and the consent check run on the main thread before the remaining setup starts.
        // The SDKs set up in initSdks are ready when onCreate returns.
        initRemaining()
    }

    private fun initRemaining() {
        initSdks(this)
    }

    private fun initSdks(app: MainApplication) {
        // 设置标题栏默认样式
        TitleBar.setDefaultStyle(TitleBarStyle())

        // 设置全局刷新尾部创建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            createRefreshFooter(context)
        }

        // 设置全局刷新初始化器
        SmartRefreshLayout.setDefaultRefreshInitializer { _, layout ->
            configureRefreshLayout(layout)
        }

        ToastUtils.init(app, NetworkConfig())
        ToastUtils.setDebugMode(AppConfig.isDebug())
        ToastUtils.setConfig(HttpClientConfig())

        CrashHandler.install()
        // Bugly starts here only when the stored consent flag is true.
        if (KvStore.getBoolean("app_privacy_1", false)) {
            CrashReport.initCrashReport(app, AppConfig.getBuglyAppId(), AppConfig.isDebug())
        }

        // The stack is initialized before the network callback is registered, since onLost reads
        // the top activity from it.
        ActivityStack.getInstance().init(app)
        if (AppConfig.isDebug()) {
            Logger.addPrinter(LogPrinter())
        }

        // 初始化网络监听器
        val connectivityManager = ContextCompat.getSystemService(app, ConnectivityManager::class.java)
        if (connectivityManager != null) {
            // registerDefaultNetworkCallback needs API 24; on older versions no network-lost toast
            // is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {


                    override fun onLost(network: Network) {
                        val topActivity = ActivityStack.getInstance().topActivity
                        // The toast appears only when the top activity is a LifecycleOwner in the
                        // RESUMED state, so losing the network while no screen is resumed shows
                        // nothing.
                        if (topActivity !is LifecycleOwner) {
                            return
                        }
                        if (topActivity.lifecycle.currentState != Lifecycle.State.RESUMED) {
                            return
                        }
                        ToastUtils.show(R.string.network_lost)
                    }

                })
            }
        }

        // With these JVM properties cleared, the default ProxySelector no longer picks up a proxy
        // configured through them.
        System.getProperties().remove("http.proxyHost")
        System.getProperties().remove("http.proxyPort")
        System.getProperties().remove("https.proxyHost")
        System.getProperties().remove("https.proxyPort")

    }

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).onLowMemory()
    }

    @SuppressLint("WrongConstant")
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Glide.get(this).onTrimMemory(level)
    }

    /**
     * Registered in initSdks as the global footer factory, so each SmartRefreshLayout without its
     * own footer gets this ClassicsFooter.
     */
    private fun createRefreshFooter(context: Context): RefreshFooter {
        // 创建并配置 ClassicsFooter
        val customInterface = ClassicsFooter(context)
            .setDrawableSize(20f)
        return customInterface
    }

    /**
     * Applied to every SmartRefreshLayout: content moves with the header and footer, the footer
     * does not follow the content once there is no more data, and load-more is off while the
     * content does not fill the layout.
     */
    private fun configureRefreshLayout(layout: RefreshLayout) {
        // 配置全局刷新布局的默认行为
        layout.setEnableOverScrollDrag(true)
            .setEnableFooterTranslationContent(true)
            .setEnableFooterFollowWhenNoMoreData(false)
            .setEnableHeaderTranslationContent(true)
            .setEnableLoadMoreWhenContentNotFull(false)
    }

    /**
     * Public method that starts Bugly and then JPush and JShare; during startup it runs only from
     * initStorageAndPrivacy, when the consent flag is true.
     */
    fun initCrashReporting() {
        // 初始化 Bugly 崩溃报告 SDK
        CrashReport.initCrashReport(this, AppConfig.getBuglyAppId(), AppConfig.isDebug())
        // 初始化推送和分享 SDK
        initPushAndShare()
    }

    private fun initPushAndShare() {
        // 初始化 JPush
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)

        // 初始化 JShare
        val platformConfig = PlatformConfig()
        // The WeChat app id and secret come from AppConfig and reach JShare through this
        // PlatformConfig.
        platformConfig.setWechat(AppConfig.getWechatAppId(), AppConfig.getWechatAppSecret())
        JShareInterface.init(this, platformConfig)
        JShareInterface.setDebugMode(false)
    }

    /**
     * Runs first in onCreate, so MMKV is set up before KvStore reads the consent flag here and in
     * initSdks.
     */
    private fun initStorageAndPrivacy() {
        // 初始化 KV 存储
        MMKV.initialize(this)
        // 检查隐私政策同意状态
        if (KvStore.getBoolean("app_privacy_1", false)) {
            initCrashReporting()
        }
    }
}
