/*
 * Gives the app's screens a common base. It finds and caches the title bar, and makes the title
 * bar's left button go back. During initWindow it applies a cached ImmersionBar setup for the
 * status and navigation bars. It also runs a counted loading dialog: showLoadingDialog and
 * dismissLoadingDialog are meant to be called in pairs, and the count they share decides whether a
 * delayed show still happens and when the dialog closes. Starting a screen for a result and
 * finishing one each play a slide transition, in opposite directions.
 */
package com.dortalor.tuanpin.app

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.annotation.StringRes

import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.dortalor.base.BaseActivity
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R

import app.dialog.WaitDialogBuilder
import app.ui.host.TitleBarHost
import app.ui.host.ToastHost

/**
 * Shared Activity base that wires BaseActivity with the title bar, ImmersionBar and loading dialog for this app.
 */
abstract class AppActivity : BaseActivity(), ToastHost, TitleBarHost {

    private var titleBar: TitleBar? = null
    private var statusBarImmersionBar: ImmersionBar? = null

    /**
     * Built by createImmersionBar on first read and reused afterwards, so an override of that
     * method or of isStatusBarDarkFont is read only once per activity instance.
     */
    private val immersionBar: ImmersionBar
        get() {
            if (statusBarImmersionBar == null) {
                statusBarImmersionBar = createImmersionBar()
            }
            return statusBarImmersionBar!!
        }

    /**
     * Number of showLoadingDialog calls not yet matched by dismissLoadingDialog; it never goes
     * below zero.
     */
    private var pendingDialogCount = 0
    private var loadingDialog: BaseDialog? = null

    // ==========================================
    // TitleBar Host Implementation
    // ==========================================

    override fun getTitleBar(): TitleBar? {
        // A screen without a title bar keeps this null, so the root layout is searched again on
        // every call and callers must handle a null result.
        if (titleBar == null) {
            titleBar = findTitleBar(getRootLayout())
        }
        return titleBar
    }

    override fun setTitle(title: CharSequence) {
        getTitleBar()?.setTitle(title)
    }

    override fun setTitle(@StringRes id: Int) {
        setTitle(getString(id))
    }

    /**
     * The title bar's left button behaves like the back key.
     */
    override fun onLeftClick(view: View) {
        onBackPressed()
    }
    // ==========================================
    // Override Base Hooks
    // ==========================================

    /**
     * Whether ImmersionBar is applied when the window is set up.
     */
    protected fun isImmersionBarEnabled(): Boolean = true

    /**
     * Whether the status bar uses a dark font. Defaults to true.
     */
    protected open fun isStatusBarDarkFont(): Boolean = true

    /**
     * Creates the status bar and navigation bar configuration used by this activity.
     */
    protected open fun createImmersionBar(): ImmersionBar {
        return ImmersionBar.with(this)
            .statusBarDarkFont(isStatusBarDarkFont())
            .navigationBarColor(R.color.white)
            .autoDarkModeEnable(true, 0.2f)
    }

    override fun initWindow() {
        super.initWindow()
        // Registering this activity as the title bar listener is what routes the left click to
        // onLeftClick.
        if (getTitleBar() != null) {
            getTitleBar()!!.setOnTitleBarListener(this)
        }
        // isImmersionBarEnabled is not open, so subclasses cannot turn this off and the bar
        // configuration is always applied here.
        if (isImmersionBarEnabled()) {
            immersionBar.init()
            if (getTitleBar() != null) {
                ImmersionBar.setTitleBar(this, getTitleBar()!!)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a dialog still on screen when the activity goes away, and drops the reference so
        // it is not kept after destruction.
        if (isLoadingDialogShowing()) {
            dismissLoadingDialog()
        }
        loadingDialog = null
    }

    // ==========================================
    // Loading Dialog
    // ==========================================

    fun showLoadingDialog() {
        if (isFinishing || isDestroyed) return

        // The count rises before the delay. If a dismiss arrives within 300 ms, the count is back
        // at zero and the posted show does nothing, so a load that finishes in 100 ms shows no
        // dialog.
        pendingDialogCount++
        // Delay 300ms to avoid screen flashing on fast loading
        postDelayed({
            showDelayedDialog(this)
        }, 300L)
    }

    private fun showDelayedDialog(activity: AppActivity) {
        // Rechecked when the delayed call runs, because the count or the activity state may have
        // changed during the 300 ms.
        if (activity.pendingDialogCount <= 0 || activity.isFinishing || activity.isDestroyed) return
        
        // Built once and reused for later loads; the user cannot cancel it.
        if (activity.loadingDialog == null) {
            activity.loadingDialog = WaitDialogBuilder(activity)
                .setCancelable(false)
                .create()
        }
        if (!activity.loadingDialog!!.isShowing) {
            activity.loadingDialog!!.show()
        }
    }

    fun dismissLoadingDialog() {
        if (isFinishing || isDestroyed) return
        
        // Example: two shows raise the count to 2. The first dismiss leaves 1 and the dialog
        // stays; the second brings it to 0 and closes it. Extra dismisses keep the count at 0.
        if (pendingDialogCount > 0) {
            pendingDialogCount--
        }
        if (pendingDialogCount == 0 && loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    fun isLoadingDialogShowing(): Boolean {
        return loadingDialog != null && loadingDialog!!.isShowing
    }

    // ==========================================
    // Navigation Animations
    // ==========================================

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        // Forward navigation uses the push_right_in and push_left_out pair, and finish plays the
        // mirrored pair.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out)
    }
}
