/*
 * Builds a countdown confirm dialog on BaseDialog.Builder. setCountdown stores the length and
 * shows it at once, and show starts a CountDownTimer from that length. create hooks the dialog's
 * dismiss to cancel the timer, so the ticking stops however the dialog closes.
 */
package dialog

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView
import app.dialog.ConfirmListener
import app.util.DateUtils
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R

/**
 * A message over the time left (mm:ss, ticking each second while shown) and a cancel and a
 * confirm button; either button dismisses the dialog before its listener runs.
 */
class CountdownDialogBuilder(context: Context?) : BaseDialog.Builder<CountdownDialogBuilder>(context) {

    private val messageView: TextView
    private val countdownView: TextView
    private var listener: ConfirmListener? = null
    /**
     * Zero until setCountdown is called. With zero, show starts a timer that finishes at once and
     * displays zero.
     */
    private var countdownMillis = 0L
    private var timer: CountDownTimer? = null

    init {
        setContentView(R.layout.dialog_countdown)
        messageView = findViewById(R.id.tv_countdown_message)
        countdownView = findViewById(R.id.tv_countdown_time)
        findViewById<TextView>(R.id.tv_countdown_cancel).setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
        findViewById<TextView>(R.id.tv_countdown_confirm).setOnClickListener {
            dismiss()
            listener?.onConfirm(getDialog())
        }
    }

    fun setMessage(message: CharSequence?): CountdownDialogBuilder {
        messageView.text = message
        return this
    }

    fun setCountdown(millis: Long): CountdownDialogBuilder {
        countdownMillis = millis
        showTime(millis)
        return this
    }

    fun setListener(listener: ConfirmListener?): CountdownDialogBuilder {
        this.listener = listener
        return this
    }

    override fun create(): BaseDialog {
        val dialog = super.create()
        // Set here so that any dismiss, whether by button or by back, stops the timer.
        dialog.setOnDismissListener { timer?.cancel() }
        return dialog
    }

    override fun show() {
        super.show()
        // Cancels the timer from an earlier show, so two timers never write to the same view.
        timer?.cancel()
        timer = object : CountDownTimer(countdownMillis, 1_000L) {
            override fun onTick(millisUntilFinished: Long) = showTime(millisUntilFinished)

            // onTick's last call can land above zero, so onFinish sets the display to zero.
            override fun onFinish() = showTime(0L)
        }.start()
    }

    private fun showTime(millis: Long) {
        // Whole seconds, rounded down. For example, 65_900 ms becomes 65 seconds, which
        // formatClock turns into the clock text.
        countdownView.text = DateUtils.formatClock((millis / 1000).toInt())
    }
}
