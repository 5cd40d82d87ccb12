/*
 * Keeps one manager per activity in a WeakHashMap, created on the first get() for that activity.
 * Application-wide lifecycle callbacks, registered once on the first call, drop the manager when
 * its activity is destroyed. Each manager's queue holds the dialog on screen at its head and the
 * waiting dialogs behind it. show() appends to the queue, and each dialog's dismiss listener
 * removes that dialog and shows the new head.
 */
package com.dortalor.tuanpin.manager

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Bundle
import java.util.WeakHashMap

/**
 * Shows an activity's dialogs one at a time: a dialog handed in while another is up waits until
 * that one is dismissed.
 */
class DialogManager private constructor() {

    companion object {
        private val managers = WeakHashMap<Activity, DialogManager>()

        private var callbacksRegistered = false

        private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // Clearing the queue discards the waiting dialogs, so none is shown for a
                // destroyed activity.
                managers.remove(activity)?.queue?.clear()
            }
        }

        fun get(activity: Activity): DialogManager {
            if (!callbacksRegistered) {
                activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
                callbacksRegistered = true
            }
            return managers.getOrPut(activity) { DialogManager() }
        }
    }

    private val queue = ArrayDeque<Dialog>()

    fun show(dialog: Dialog?) {
        // A null dialog, or one already queued, is ignored, so showing the same dialog twice
        // before it closes has no effect.
        if (dialog == null || queue.contains(dialog)) return
        queue.addLast(dialog)
        // Replaces any dismiss listener already set on the dialog.
        dialog.setOnDismissListener {
            queue.remove(dialog)
            queue.firstOrNull()?.show()
        }
        // Only a dialog that lands in an empty queue is shown at once; the others wait for the
        // dismiss chain.
        if (queue.size == 1) {
            dialog.show()
        }
    }
}
