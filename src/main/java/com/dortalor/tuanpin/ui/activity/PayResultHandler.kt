/*
 * Receives the payment SDK result started by payByJson. On success it launches a WeChat mini
 * program only when the product code equals one fixed value; on error it logs the message and
 * shows it as a toast on the activity.
 */
package com.dortalor.tuanpin.ui.activity

import com.pay.paytypelibrary.base.OnPayResultListener
import com.pay.paytypelibrary.base.OrderInfo
import app.util2.DebugLog
import app.util2.WeChatMiniProgramLauncher

/**
 * 支付 SDK 结果回调：微信小程序支付时拉起小程序，失败时提示错误。
 */
class PayResultHandler(
    private val code: String,
    private val activity: PayActivity,
) : OnPayResultListener {

    override fun onSuccess(orderInfo: OrderInfo?) {
        if ("02010005" == code) {
            WeChatMiniProgramLauncher.launchMiniProgram(activity.context, orderInfo)
        }
    }

    override fun onError(s: String?) {
        DebugLog.error(s)
        activity.showToast(s)
    }
}
