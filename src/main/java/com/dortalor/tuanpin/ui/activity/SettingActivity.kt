/*
 * Builds the settings screen. It shows account rows only when a session exists, routes each row
 * tap to a screen, dialog or action, and runs cache clearing, version checks, sign-out and update
 * downloads. Tapping update shows a loading dialog and asks BaseVM to check the version. The
 * versionData observer registered in initData then either toasts that the app is current or shows
 * an update dialog whose confirm calls downloadApk, which binds DownloadService and hands the
 * finished file to installApk. The cache job, service connection and serviceBound flag are shared
 * state that onDestroy uses to cancel or unbind whatever is still open.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import cache.CacheUtil
import com.bumptech.glide.Glide
import com.dortalor.base.widget.view.SettingBar
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.LoginEvent
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.manager.DialogManager
import com.dortalor.tuanpin.service.DownloadService
import com.dortalor.tuanpin.viewmodel.BaseVM
import config.AppConfig
import app.dialog.MessageDialog
import app.dialog.ServiceDialog
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import app.session.ApiUrls
import app.session.isLoggedIn
import app.session.UserSession
import app.util2.CommonUtils
import app.util2.DebugLog

class SettingActivity : AppActivity() {

    companion object {
        /**
         * Starts the screen with no extras, so what it shows depends only on the session state
         * read in initView.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    /**
     * Created on first access and scoped to this activity, so the observer in initData and the
     * update click use the same instance.
     */
    private val viewModel: BaseVM by lazy {
        ViewModelProvider(this)[BaseVM::class.java]
    }

    /**
     * Holds the running cache clear so onDestroy can cancel it if the screen closes before it
     * finishes.
     */
    private var cacheJob: Job? = null
    private var serviceConnection: ServiceConnection? = null
    /**
     * True only between a successful bindService and the first unbind; every unbind path checks
     * and resets it, so the connection is unbound at most once.
     */
    private var serviceBound = false

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
        // One listener serves every row; onClick tells rows apart by reference comparison with
        // fresh findViewById lookups.
        setOnClickListener(findViewById<SettingBar>(R.id.sb_setting_pay_password),
            findViewById<SettingBar>(R.id.sb_setting_update), findViewById<SettingBar>(R.id.sb_setting_phone), findViewById<SettingBar>(R.id.sb_setting_bankCar),
            findViewById<SettingBar>(R.id.sb_setting_privacy), findViewById<SettingBar>(R.id.sb_setting_agreement),
            findViewById<SettingBar>(R.id.sb_setting_about), findViewById<SettingBar>(R.id.sb_setting_login_password), findViewById<SettingBar>(R.id.sb_setting_service),
            findViewById<SettingBar>(R.id.sb_setting_cache),  findViewById<TextView>(R.id.sb_setting_exit), findViewById<SettingBar>(R.id.sb_setting_complain),findViewById<TextView>(R.id.sb_setting_unsubscribe),
            findViewById<SettingBar>(R.id.sb_setting_wx),findViewById<SettingBar>(R.id.sb_setting_aliPay)
            )

        // 注销：只在已登录状态下才显示。
        if (isLoggedIn()) {
            findViewById<TextView>(R.id.sb_setting_exit).visible()
            findViewById<SettingBar>(R.id.sb_setting_complain).visible()
            findViewById<SettingBar>(R.id.sb_setting_pay_password).visible()
            findViewById<SettingBar>(R.id.sb_setting_login_password).visible()
            findViewById<SettingBar>(R.id.sb_setting_bankCar).visible()
            findViewById<SettingBar>(R.id.sb_setting_phone).visible()
            findViewById<TextView>(R.id.sb_setting_unsubscribe).visible()
        } else {
            // Logged-out users also lose the WeChat and Alipay binding rows; the logged-in branch
            // never touches those two, so their visibility there comes from the layout.
            findViewById<TextView>(R.id.sb_setting_exit).gone()
            findViewById<TextView>(R.id.sb_setting_unsubscribe).gone()
            findViewById<SettingBar>(R.id.sb_setting_complain).gone()
            findViewById<SettingBar>(R.id.sb_setting_pay_password).gone()
            findViewById<SettingBar>(R.id.sb_setting_login_password).gone()
            findViewById<SettingBar>(R.id.sb_setting_bankCar).gone()
            findViewById<SettingBar>(R.id.sb_setting_wx).gone()
            findViewById<SettingBar>(R.id.sb_setting_aliPay).gone()
            findViewById<SettingBar>(R.id.sb_setting_phone).gone()
            findViewById<TextView>(R.id.sb_setting_unsubscribe).gone()
        }
    }

    override fun initData() {
        // Cache size is read once on start and refreshed only after a successful clear.
        findViewById<SettingBar>(R.id.sb_setting_cache).rightText = CacheUtil.getCacheSize(this)

        // 检查更新回调
        viewModel.versionData.observe(this) { entity ->
            dismissLoadingDialog()
            // No dialog is shown when there is no response, when the server number is not above
            // the local version code, or when the URL is empty; a missing number counts as 0, so a
            // null number against local code 12 gives the toast.
            if (entity == null || (entity.appVersionNumber ?: 0) <= AppConfig.getVersionCode() ||
                TextUtils.isEmpty(entity.appUrl)
            ) {
                showToast("已是最新版本~")
                return@observe
            }

            // The URL passed on confirm is non-empty because of the check above.
            var dialog = MessageDialog(this).setTitle("发现新版本" + entity.appVersion)
                .setMessage(entity.appNote).setConfirmText("更新").onConfirm {
                    showToast("可在通知栏查看下载进度")
                    downloadApk(entity.appUrl ?: "")
                }
            // 强制更新
            if (entity.isMandatoryUpdate == true) {
                // A mandatory update cannot be dismissed by back or an outside tap and has no
                // cancel button, so updating is the only choice.
                dialog.setCancelable(false)
                dialog.setCancelText("")
                dialog.setCancelVisible(false)
            } else {
                dialog.setCancelText("暂不更新")
            }
            DialogManager.get(this).show(dialog.create())
        }

    }

    @SingleClick
    override fun onClick(view: View?) {
        if (view === findViewById<SettingBar>(R.id.sb_setting_pay_password)) {
            VerifyPhoneActivity.start(this, "MOD_PAID_PASSWORD")
        } else if (view === findViewById<SettingBar>(R.id.sb_setting_login_password)) {
            ChangePasswordActivity.start(this)
        } else if (view === findViewById<SettingBar>(R.id.sb_setting_about)) {
            AboutActivity.start(this)
        } else if (view === findViewById<SettingBar>(R.id.sb_setting_cache)) {
            // Clearing starts only after the user confirms. Glide's memory cache is cleared on the
            // main thread, while app files and Glide's disk cache are cleared on IO, because Glide
            // needs clearDiskCache off the main thread.
            MessageDialog(this).onConfirm { dialog ->
                cacheJob = CoroutineScope(Dispatchers.Main).launch {
                    // 清除内存缓存
                    Glide.get(activity).clearMemory()
                    // 清除本地缓存
                    withContext(Dispatchers.IO) {
                        CacheUtil.clear(this@SettingActivity)
                        // 清除磁盘缓存
                        Glide.get(activity).clearDiskCache()
                    }
                    // After withContext returns, the coroutine is back on Main, so the size label
                    // can be updated safely.
                    findViewById<SettingBar>(R.id.sb_setting_cache).rightText =
                        CacheUtil.getCacheSize(activity)
                }
            }.setMessage("确定清除本地缓存？").show()
        } else if (view === findViewById<SettingBar>(R.id.sb_setting_phone)) {
            val type = "MOD_TELEPHONE"
            VerifyPhoneActivity.start(this, type)
        } else if (view === findViewById<SettingBar>(R.id.sb_setting_bankCar)) {
            BankCardShowActivity.start(this)
        } else if (view === findViewById<SettingBar>(R.id.sb_setting_wx)) {
            val type = "WE_CHAT_PAY"
            BindPlatformActivity.start(this, type)
        } else if (view === findViewById<SettingBar>(R.id.sb_setting_aliPay)) {
            val type = "ALI_PAY"
            BindPlatformActivity.start(this, type)
        } else if (view === findViewById<SettingBar>(R.id.sb_setting_service)) {
            ServiceDialog(this).show()
        } else if (view === findViewById<SettingBar>(R.id.sb_setting_complain)) {
            ComplainActivity.start(this)
        } else if (view === findViewById<SettingBar>(R.id.sb_setting_agreement)) {
            WebViewActivity.start(
                this, ApiUrls.userLogonPageUrl, "用户协议"
            )
        } else if (view === findViewById<SettingBar>(R.id.sb_setting_privacy)) {
            WebViewActivity.start(
                this, ApiUrls.privacyPageUrl, "隐私协议"
            )
        } else if (view === findViewById<SettingBar>(R.id.sb_setting_update)) {
            // The loading dialog is dismissed at the start of the versionData observer, whatever
            // the result.
            showLoadingDialog()
            viewModel.checkVersion()
        } else if (view === findViewById<TextView>(R.id.sb_setting_exit)) {
            // Falls back to an empty string before masking when no user or phone number is stored.
            val account = UserSession.user?.userPhone ?: ""
            MessageDialog(this)
                .setMessage("确定退出${CommonUtils.maskPhone(account)}账号?")
                .onConfirm { dialog ->
                    UserSession.clear()
                    // The session is cleared before LoginEvent(false) is posted, so subscribers
                    // see the logged-out state; the screen closes afterwards.
                    EventBus.getDefault()
                        .post(LoginEvent(false))
                    finish()
                }.show()
        } else if (view === findViewById<TextView>(R.id.sb_setting_unsubscribe)) {
            // Account cancellation is not done here; it goes through phone verification with the
            // "LOGOUT" type.
            VerifyPhoneActivity.start(this, "LOGOUT")
        }
    }

    /**
     * Binding with BIND_AUTO_CREATE creates the service, and the URL and file name travel as
     * extras. The progress listener set on connection is what later unbinds and installs.
     */
    private fun downloadApk(url: String) {
        val intent = Intent(this, DownloadService::class.java)
        intent.putExtra("download_url", url)
        intent.putExtra("download_name", "特鲸喜.apk")
        serviceConnection = object : ServiceConnection {

            override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                // The cast requires DownloadService to return its local DownloadBinder, which
                // means it runs in this process.
                val binder = service as DownloadService.DownloadBinder
                val downloadService = binder.getService()
                downloadService.setOnProgressListener(object :
                    DownloadService.OnProgressListener {
                    override fun onProgress(fraction: Float) {

                    }

                    override fun onComplete(dir: String?, name: String?) {
                        // 下载完成后取消绑定并安装
                        if (serviceBound) {
                            serviceConnection?.let { unbindService(it) }
                            serviceBound = false
                            installApk(dir, name)
                        }
                    }

                    override fun onFailed() {
                        // Unbinds and reports failure only while still bound, the same guard used
                        // on completion.
                        if (serviceBound) {
                            serviceConnection?.let { unbindService(it) }
                            serviceBound = false
                            showToast("下载失败，请稍后重试")
                        }
                    }
                })
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        // If binding fails, serviceBound stays false, no callbacks arrive and nothing is unbound
        // later.
        serviceBound = bindService(intent, serviceConnection!!, BIND_AUTO_CREATE)
    }


    private fun installApk(dir: String?, name: String?) {
        val file = File(dir, name)
        DebugLog.info("安装路径：" + file.getAbsolutePath());
        //判断文件是否存在
        if (!file.exists()) return
        val apkPath = file.absolutePath
        CommonUtils.installApk(this, apkPath)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The clearing coroutine runs in its own scope, not tied to the activity lifecycle, so it
        // is cancelled here explicitly.
        if (cacheJob != null) {
            cacheJob?.cancel()
        }
        // Unbinds a download whose callbacks have not already done so, and resets the flag so a
        // late callback becomes a no-op.
        if (serviceBound) {
            serviceConnection?.let { unbindService(it) }
            serviceBound = false
        }
    }
}
