/*
 * Builds a bottom-anchored date picker from dialog_date and reports the picked date as zero-padded
 * strings through a single listener.
 */
package app.dialog

import android.content.Context
import android.view.Gravity
import android.widget.DatePicker
import android.widget.TextView
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R

/**
 * A date picker at the bottom of the screen, starting on today. Confirm dismisses the dialog and
 * hands the listener the year ("2024"), month ("01".."12") and day ("01".."31") as text, so
 * "$year-$month-$day" reads like 2024-03-05; cancel only dismisses.
 */
class DateDialogBuilder(context: Context?) : BaseDialog.Builder<DateDialogBuilder>(context) {

    private val titleView: TextView
    private val datePicker: DatePicker
    /**
     * Null until setListener runs; while null, confirm only dismisses.
     */
    private var listener: ((BaseDialog?, String, String, String) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_date)
        // Stored now and applied to the window when create builds the dialog.
        setGravity(Gravity.BOTTOM)
        titleView = findViewById(R.id.tv_ui_title)
        datePicker = findViewById(R.id.dp_date)
        findViewById<TextView>(R.id.tv_ui_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_ui_confirm).setOnClickListener {
            // Dismisses first; the dialog already exists once it was shown, so getDialog below
            // hands back that same instance.
            dismiss()
            // DatePicker counts months from 0 to 11, hence the +1: March 5 reads as month 2,
            // passed on as "03", with day "05".
            listener?.invoke(
                getDialog(),
                datePicker.year.toString(),
                "%02d".format(datePicker.month + 1),
                "%02d".format(datePicker.dayOfMonth)
            )
        }
    }

    fun setTitle(title: CharSequence?): DateDialogBuilder {
        titleView.text = title
        return this
    }

    fun setListener(listener: (dialog: BaseDialog?, year: String, month: String, day: String) -> Unit): DateDialogBuilder {
        this.listener = listener
        return this
    }
}
