package com.dortalor.tuanpin.manager

import android.app.Activity
import android.app.Dialog
import java.util.WeakHashMap

/**
 * Shows an activity's dialogs one at a time: a dialog handed in while another is up waits until
 * that one is dismissed.
 */
class DialogManager private constructor() {

    companion object {
        private val managers = WeakHashMap<Activity, DialogManager>()

        fun get(activity: Activity): DialogManager = managers.getOrPut(activity) { DialogManager() }
    }

    private val queue = ArrayDeque<Dialog>()

    fun show(dialog: Dialog?) {
        if (dialog == null || queue.contains(dialog)) return
        queue.addLast(dialog)
        dialog.setOnDismissListener {
            queue.remove(dialog)
            queue.firstOrNull()?.show()
        }
        if (queue.size == 1) {
            dialog.show()
        }
    }
}
