/*
 * Finishes the given PayActivity whether the dialog is confirmed or cancelled, so either button
 * leaves the payment page.
 */
package com.dortalor.tuanpin.ui.activity

import com.dortalor.base.BaseDialog
import app.dialog.DialogCallback

/** 弹窗关闭后回到上一页面 */
class FinishOnDialogListener(
    private val activity: PayActivity,
) : DialogCallback {
    override fun onConfirm(dialog: BaseDialog?) = activity.finish()

    override fun onCancel(dialog: BaseDialog?) = activity.finish()
}
