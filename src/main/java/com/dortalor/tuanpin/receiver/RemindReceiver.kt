/*
 * Shows a notification titled with the app name whenever the broadcast scheduled by
 * AlarmManageService arrives, then opens SecKillActActivity. Any extras the broadcast carried are
 * copied onto the launch intent.
 */
package com.dortalor.tuanpin.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dortalor.tuanpin.ui.activity.SecKillActActivity
import com.dortalor.tuanpin.R
import app.util2.DebugLog
import app.util2.NotificationHelper

class RemindReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, data: Intent?) {
        NotificationHelper.setup(context)
        val title = context?.resources?.getString(R.string.app_name)
        NotificationHelper.showNotification(context, title, "一起团一起拼", null)

        DebugLog.infoTagged("juno", "收到提醒")
        // Stays null when the intent is null or carries no extras; the activity is then started
        // with no extras.
        var extra: Bundle? = null
        if (data != null) {
            extra = data.extras
        }
        // The alarm's extras, "KEY_ID" and "KEY_IMG", are passed on to SecKillActActivity unchanged.
        val intent = Intent(context, SecKillActActivity::class.java)
        if (extra != null) {
            intent.putExtras(extra)
            DebugLog.infoTagged("juno", "bundle id:${extra.getString("KEY_ID")}")
        }
        // The receiver's Context is not an Activity, so starting an activity from it requires a
        // new task; without this flag startActivity throws.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context?.startActivity(intent)
    }
}
