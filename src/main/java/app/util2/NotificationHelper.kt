/*
 * Posts local notifications on one high-importance channel named after the app. On API 26 and
 * later, setup must run before showNotification, because a notification posted to a channel that
 * does not exist is not shown.
 */
package app.util2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dortalor.tuanpin.R

/**
 * 本地通知：setup 建好通知渠道，showNotification 发一条通知（contentIntent 为点击后打开的页面，可为空）。
 */
object NotificationHelper {

    private const val CHANNEL_ID = "remind"
    private var notifyId = 0

    fun setup(context: Context?) {
        // Channels only exist from API 26, so older versions return here; calling again with the
        // same id only updates the existing channel's name.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
        )
    }

    fun showNotification(context: Context?, title: String?, content: String?, contentIntent: PendingIntent?) {
        if (context == null) return
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Pre-increment gives ids 1, 2, 3 and so on, so each call adds a notification instead of
        // replacing the previous one.
        manager.notify(++notifyId, notification)
    }
}
