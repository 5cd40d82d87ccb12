/*
 * Builds a dialog whose seek bar snaps to one of three positions, each tied to an entry of a fixed
 * string list, and whose OK button reports the current entry to an InputListener. The init block
 * inflates the layout, wires both buttons to onClick and installs the snapping listener, which
 * changes selectedValue only on user drags. setListener returns the builder so calls can be
 * chained. OK leaves the dialog open; only cancel dismisses it.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import anim.AnimAction

class InputDialog(context: Context?) : BaseDialog.Builder<InputDialog>(context), View.OnClickListener {
    private var listener: InputListener? = null
    private val levels = listOf("1504286493309452291", "1504286493309452292", "1504286493309452293")
    /**
     * Starts at the last level, so pressing OK without dragging reports levels[2] whatever the
     * bar's starting progress.
     */
    private var selectedValue: String? = levels.last()
    private val seekBar: SeekBar
    private val okButton: Button
    private val cancelButton: Button

    init {

        // 设置布局
        setContentView(R.layout.dialog_input_value)
        // 设置动画
        setAnimStyle(AnimAction.ANIM_DIALOG)

        setCancelable(true)
        // The back key can cancel the dialog, but taps outside it cannot.
        setCanceledOnTouchOutside(false)

        seekBar = findViewById(R.id.seekBar)

        // 设置点击事件
        okButton = findViewById(R.id.btn_ok)
        okButton.setOnClickListener(this)
        cancelButton = findViewById(R.id.btn_cancel)
        cancelButton.setOnClickListener(this)

        // 拖动时吸附到 0、50、100 三档之一
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Assigning progress below calls this method again with fromUser false, so this
                // guard stops the snap from recursing.
                if (fromUser) {
                    // Example: with max 100 and a drag to 30, percentage is 30, so the bar snaps
                    // to 50 and levels[1] is selected.
                    val percentage = (seekBar.progress.toFloat() / seekBar.max) * 100

                    if (percentage < 25) {
                        seekBar.progress = 0
                        setSelectedValue(levels[0])
                    } else if (percentage.toDouble() in 25.0..75.0) {
                        seekBar.progress = 50
                        setSelectedValue(levels[1])
                    } else if (percentage > 75 && percentage <= 100) {
                        seekBar.progress = 100
                        setSelectedValue(levels[2])
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    override fun create(): BaseDialog {
        val dialog = super.create()
        return dialog
    }
    private fun setSelectedValue(value: String?) {
        selectedValue = value
    }

    fun setListener(listener: InputListener?) : InputDialog{
        this.listener = listener
        return this
    }

    @SingleClick
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_ok  -> {
                // With no listener set, OK does nothing.
                listener?.onSelected(selectedValue)
            }
            R.id.btn_cancel -> {
                dismiss()
            }

        }
    }
}
