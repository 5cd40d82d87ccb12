/*
 * Builds the wait dialog from dialog_wait with no dim behind it; outside touches do not cancel it,
 * though cancelable keeps its default of true.
 */
package app.dialog

import android.content.Context
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R

/**
 * The loading dialog: a spinner with a short text.
 */
class WaitDialogBuilder(context: Context?) : BaseDialog.Builder<WaitDialogBuilder>(context) {
    init {
        setContentView(R.layout.dialog_wait)
        setCanceledOnTouchOutside(false)
        setBackgroundDimEnabled(false)
    }
}
