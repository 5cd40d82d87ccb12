/*
 * Network checks through CommonUtils on ActivityStack's application, plus a one-second click
 * throttle kept in a single shared timestamp.
 */
package app.util

import android.os.SystemClock
import app.util2.CommonUtils
import form.ActivityStack

/**
 * Network state of the application held by ActivityStack (set by its init), and a guard against
 * a second call too soon after the first.
 */
object ConnectivityUtil {
    private const val FAST_CLICK_INTERVAL = 1000L
    private var lastClickTime = 0L

    fun isNetworkAvailable(): Boolean = CommonUtils.isNetworkConnected(ActivityStack.getInstance().application)

    fun isOffline(): Boolean = !isNetworkAvailable()

    /** True when the previous call was less than a second ago. Every call counts as a click. */
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Zero marks that no earlier call happened, so the first call is never fast; calls at 5000
        // and 5800 ms give false, then true.
        val fast = lastClickTime != 0L && now - lastClickTime < FAST_CLICK_INTERVAL
        lastClickTime = now
        return fast
    }
}
