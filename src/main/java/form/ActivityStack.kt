/*
 * Singleton that the app starts with init; from then on the platform calls its lifecycle methods
 * for every activity. Activities are appended when created and removed when destroyed, and a count
 * of started activities decides foreground and background. Whole-app events go to
 * LifecycleCallback listeners and per-activity events go to ActivityCallback listeners. The
 * helpers finish or start activities from the tracked list. Copy-on-write lists let listeners
 * register, and activities leave, while a list is being iterated.
 */
package form

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the app's live activities in the order they were created, through
 * Application.ActivityLifecycleCallbacks registered by init. Activities created before init are
 * not known to it.
 */
class ActivityStack private constructor() : Application.ActivityLifecycleCallbacks {

    /** Whole-app events: first activity created, app to foreground / background, last destroyed. */
    interface LifecycleCallback {
        fun onAppCreate(activity: Activity?)
        fun onAppForeground(activity: Activity?)
        fun onAppBackground(activity: Activity?)
        fun onAppDestroy(activity: Activity?)
    }

    /** Events of each activity. */
    interface ActivityCallback {
        fun onActivityResumed(activity: Activity?)
        fun onActivityPaused(activity: Activity?)
        fun onActivityStopped(activity: Activity?)
        fun onActivityDestroyed(activity: Activity?)
    }

    companion object {
        /**
         * Created eagerly; getInstance always returns this one object.
         */
        private val instance = ActivityStack()

        fun getInstance(): ActivityStack = instance
    }

    /**
     * Set only by init; reading it before init throws.
     */
    lateinit var application: Application
        private set

    private val activities = CopyOnWriteArrayList<Activity>()
    private val lifecycleCallbacks = CopyOnWriteArrayList<LifecycleCallback>()
    private val activityCallbacks = CopyOnWriteArrayList<ActivityCallback>()
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped. Going from A to B runs A
     * started (1), B started (2), A stopped (1), so no background event fires.
     */
    private var startedCount = 0

    /** The activity created last of those still alive. */
    val topActivity: Activity?
        get() = activities.lastOrNull()

    /** True while at least one activity is started. */
    val isForeground: Boolean
        get() = startedCount > 0

    fun init(application: Application) {
        this.application = application
        // Resets the tracked list and the count, so state is counted from this call.
        activities.clear()
        startedCount = 0
        application.registerActivityLifecycleCallbacks(this)
    }

    fun registerCallback(callback: LifecycleCallback) {
        lifecycleCallbacks.add(callback)
    }

    fun unregisterCallback(callback: LifecycleCallback) {
        lifecycleCallbacks.remove(callback)
    }

    fun addCallback(callback: ActivityCallback) {
        activityCallbacks.add(callback)
    }

    fun removeCallback(callback: ActivityCallback) {
        activityCallbacks.remove(callback)
    }

    /** Finishes every activity whose class is not one of except. */
    fun finishAllActivities(vararg except: Class<out Activity>) {
        for (activity in activities) {
            // Matches the exact class, so subclasses of an excepted class are still finished.
            // finish only asks; an activity leaves the list later, through onActivityDestroyed.
            if (activity.javaClass !in except) activity.finish()
        }
    }

    /** Finishes every activity of that class. */
    fun finishActivity(clazz: Class<out Activity>) {
        for (activity in activities) {
            // Exact class match; subclasses are not finished.
            if (activity.javaClass == clazz) activity.finish()
        }
    }

    /** Starts clazz from the top activity. */
    fun startActivity(clazz: Class<out Activity>) {
        // Nothing is started while no activity is tracked.
        val top = topActivity ?: return
        top.startActivity(Intent(top, clazz))
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Checked before adding, so onAppCreate fires for the first activity, and again whenever
        // one is created after all the others were destroyed.
        if (activities.isEmpty()) lifecycleCallbacks.forEach { it.onAppCreate(activity) }
        activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        // Post-increment, so only the step from 0 to 1 reports foreground.
        if (startedCount++ == 0) lifecycleCallbacks.forEach { it.onAppForeground(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        activityCallbacks.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        activityCallbacks.forEach { it.onActivityPaused(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        // Pre-decrement, so the step back to 0 reports background, before the activity listeners
        // hear about the stop.
        if (--startedCount == 0) lifecycleCallbacks.forEach { it.onAppBackground(activity) }
        activityCallbacks.forEach { it.onActivityStopped(activity) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
        activityCallbacks.forEach { it.onActivityDestroyed(activity) }
        // Checked after removal, so onAppDestroy fires once the last tracked activity is gone.
        if (activities.isEmpty()) lifecycleCallbacks.forEach { it.onAppDestroy(activity) }
    }
}
