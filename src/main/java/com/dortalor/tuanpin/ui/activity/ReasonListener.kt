/*
 * Stores the reason at the picked index through setReason, then shows the activity's reason text
 * on sb_reason; null picks are ignored.
 */
package com.dortalor.tuanpin.ui.activity

import com.dortalor.base.widget.view.SettingBar
import com.dortalor.tuanpin.R
import app.dialog.ValueCallback

class ReasonListener(activity : SaleAfterActivity) : ValueCallback {
    private val activity = activity
    override fun onValueChanged(data: Int?) {
        if (data != null) {
            SaleAfterActivity.setReason(activity, SaleAfterActivity.getReasonList(activity)[data])
            val sbReason = activity.findViewById<SettingBar>(R.id.sb_reason)
            // Read back after setReason, so the bar shows the value just stored.
            sbReason.setRightText(SaleAfterActivity.getReasonText(activity))
        }
    }
}
