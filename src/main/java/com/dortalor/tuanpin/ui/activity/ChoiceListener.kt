/*
 * Shows the picked entry on the sb_choice bar and stores a code through
 * SaleAfterActivity.setChoice; a null pick does nothing.
 */
package com.dortalor.tuanpin.ui.activity

import com.dortalor.base.widget.view.SettingBar
import com.dortalor.tuanpin.R
import app.dialog.ValueCallback

class ChoiceListener(activity : SaleAfterActivity) : ValueCallback {
    private val activity = activity
    override fun onValueChanged(data: Int?) {
        if (data != null) {
            val sbChoice = activity.findViewById<SettingBar>(R.id.sb_choice)
            sbChoice.setRightText(SaleAfterActivity.getChoiceList(activity)[data])
            // The stored code is the index plus one; indexes above 1 update the text but store
            // nothing.
            if (data == 0) {
                SaleAfterActivity.setChoice(activity, 1)
            } else if (data == 1) {
                SaleAfterActivity.setChoice(activity, 2)
            }
        }
    }
}
