/*
 * Shows the launch screen with hidden system bars, asks for privacy consent on first run, then
 * opens MainActivity. Consent is kept as a boolean in KvStore. initData shows PrivacyDialog while
 * the flag is unset; agreeing stores it, starts crash reporting and navigates, while disagreeing
 * exits the process. navigateIfAccepted runs from both initData and onResume and only moves on
 * once the flag is set. The back key is ignored, and the coroutine scope is cancelled on destroy.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Intent
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.dortalor.tuanpin.MainApplication
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import app.dialog.PrivacyDialog
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import app.util2.KvStore

class SplashActivity : AppActivity(), CoroutineScope {

    private var dialog: PrivacyDialog? = null
    private val coroutineScope = MainScope()
    /**
     * Set true on resume and restart, and false on pause and just before leaving for MainActivity.
     */
    private val isInForeground = AtomicBoolean(false)

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    override fun createImmersionBar(): ImmersionBar {
        return super.createImmersionBar()
            .hideBar(BarHide.FLAG_HIDE_BAR)
    }

    /**
     * 识别是否是重复启动的 Activity
     */
    override fun handleDuplicateLaunch() {
        // A launcher intent arriving while this activity is not the task root means other
        // activities sit below it in the task. In that case the splash closes instead of starting
        // the flow again.
        if (!isTaskRoot) {
            val intent = intent
            if (null != intent && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN == intent.action
            ) {
                finish()
                return
            }
        }
        super.handleDuplicateLaunch()
    }

    override fun getLayoutId(): Int = R.layout.launcher_activity

    override fun initListeners() {
    }

    override fun initData() {
        if (!KvStore.getBoolean("app_privacy_1", false)) {
            // The dialog is built once and reused on later calls.
            if (null == dialog) {
                dialog = PrivacyDialog(this).apply {
                    listener = object : PrivacyDialog.PrivacyListener {
                        override fun onAgree() {
                            KvStore.putBoolean("app_privacy_1", true)
                            // Crash reporting starts only after consent has been stored.
                            MainApplication.instance.initCrashReporting()
                            this@SplashActivity.dialog?.dismiss()
                            this@SplashActivity.navigateIfAccepted()
                        }

                        override fun onDisagree() {
                            exitProcess(0)
                        }
                    }
                }
            }
            // The isShowing check avoids showing the same dialog twice when initData runs again.
            if (null != dialog && !dialog!!.isShowing) {
                dialog!!.show()
            }
        } else {
            navigateIfAccepted()
        }
    }

    private fun navigateIfAccepted() {
        // Both initData and onResume call this. Once one call has finished the activity, this
        // guard stops MainActivity from being started a second time.
        if (isFinishing) {
            return
        }
        if (KvStore.getBoolean("app_privacy_1", false)) {
            isInForeground.set(false)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            // Called right after finish so the launcher enter and exit animations replace the
            // default transition.
            overridePendingTransition(
                R.anim.launcher_anim_enter,
                R.anim.launcher_anim_exit
            )
        }
    }

    /**
     * Back is swallowed, so the splash can only be left by consenting, refusing or navigating.
     */
    override fun onBackPressed() {}

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope that backs coroutineContext, stopping any coroutines still running
        // in it.
        cancel()
    }

    override fun onPause() {
        super.onPause()
        isInForeground.set(false)
    }

    override fun onRestart() {
        super.onRestart()
        isInForeground.set(true)
    }

    override fun onResume() {
        super.onResume()
        navigateIfAccepted()
        isInForeground.set(true)
    }
}
