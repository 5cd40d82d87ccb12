/*
 * Callbacks for a two-button dialog; onCancel receives no dialog.
 */
package app.dialog

import com.dortalor.base.BaseDialog

/**
 * Buttons of a CountdownDialogBuilder: the dialog is already dismissed when either is called.
 */
interface ConfirmListener {
    fun onConfirm(dialog: BaseDialog?)

    fun onCancel()
}
