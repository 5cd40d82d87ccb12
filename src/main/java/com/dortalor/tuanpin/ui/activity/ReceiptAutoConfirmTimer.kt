/*
 * Counts down once per second to an order's auto-confirm deadline, writing the time left
 * (formatted by DateUtils.formatDays) into the activity's tv_receipt_time, and posts
 * ScoreOrderRefreshEvent when it finishes so subscribers reload the order.
 */
package com.dortalor.tuanpin.ui.activity

import android.os.CountDownTimer
import android.widget.TextView
import app.util.DateUtils
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.ScoreOrderRefreshEvent
import org.greenrobot.eventbus.EventBus

class ReceiptAutoConfirmTimer(
    private var timeMillis: Long,
    private val activity: ScoreOrderDetailActivity,

) : CountDownTimer(timeMillis, 1000) {

    override fun onFinish() {
        timeMillis = 0L
        // 刷新订单
        EventBus.getDefault().post(ScoreOrderRefreshEvent())
    }

    override fun onTick(millisUntilFinished: Long) {
        timeMillis = millisUntilFinished
        activity.findViewById<TextView>(R.id.tv_receipt_time).text =
            "还剩${DateUtils.formatDays(timeMillis)}自动确认"
    }
}
