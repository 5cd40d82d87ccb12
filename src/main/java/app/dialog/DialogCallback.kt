/*
 * Callbacks for a two-button dialog; onCancel has an empty default, so implementers need only
 * write onConfirm.
 */
package app.dialog

import com.dortalor.base.BaseDialog

/**
 * Buttons of a MessageDialog: the dialog is already dismissed when either is called.
 */
interface DialogCallback {
    fun onConfirm(dialog: BaseDialog?)

    fun onCancel(dialog: BaseDialog?) {}
}
