/*
 * Builds a bottom option sheet. init inflates dialog_option, pins it to the bottom and adds one
 * centred, 48dp-high text row per option to the container, in list order. The rows are fixed at
 * construction, so the options can't change later, and an empty list leaves only the title and
 * cancel.
 */
package dialog

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R
import app.dialog.ValueCallback
import app.util.DensityUtil

/**
 * One row per option at the bottom of the screen; tapping a row dismisses the dialog and hands
 * the callback that row's index (0 for the first option). Cancel only dismisses.
 */
class OptionDialogBuilder(context: Context?, options: List<String>) :
    BaseDialog.Builder<OptionDialogBuilder>(context) {

    private val titleView: TextView
    /**
     * While this is null, tapping a row just dismisses.
     */
    private var callback: ValueCallback? = null

    init {
        setContentView(R.layout.dialog_option)
        setGravity(Gravity.BOTTOM)
        titleView = findViewById(R.id.tv_ui_title)
        val container = findViewById<LinearLayout>(R.id.ll_ui_container)
        // 48dp is turned into pixels once for all rows; at density 3 that is 144px.
        val rowHeight = DensityUtil.dp2px(this.context, 48f)
        options.forEachIndexed { index, option ->
            val row = TextView(this.context)
            row.text = option
            row.gravity = Gravity.CENTER
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            row.setTextColor(ContextCompat.getColor(this.context, R.color.text))
            row.setOnClickListener {
                dismiss()
                // Each row captures its own index, so the second option always reports 1. dismiss
                // runs first, as in the other builders here.
                callback?.onValueChanged(index)
            }
            container.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight))
        }
        findViewById<TextView>(R.id.tv_ui_cancel).setOnClickListener { dismiss() }
    }

    fun setTitle(title: CharSequence?): OptionDialogBuilder {
        titleView.text = title
        return this
    }

    fun setListener(callback: ValueCallback?): OptionDialogBuilder {
        this.callback = callback
        return this
    }
}
