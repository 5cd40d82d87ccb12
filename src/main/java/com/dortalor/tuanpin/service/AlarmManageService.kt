package com.dortalor.tuanpin.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dortalor.tuanpin.receiver.RemindReceiver
import java.util.Calendar

object AlarmManageService {

    private const val TAG: String = "AlarmManageService"

    var alarmManager: AlarmManager? = null

    fun addAlarm(context: Context, requestCode: Int, bundle: Bundle?, minute: Int) {
        val intent = Intent(context, RemindReceiver::class.java)
        if (bundle != null) {
            intent.putExtras(bundle)
        }

        // Immutable, as targetSdk 31+ requires. An existing PendingIntent with the same requestCode
        // and an equal intent is reused. Its old extras are kept, so each alarm needs its own
        // requestCode.
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        // The delay is given in minutes. For example, 5 becomes 300 seconds from now.
        calendar.add(Calendar.SECOND, minute * 60)

        alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // A one-shot alarm that wakes the device when it fires.
        alarmManager?.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
    }
}
