/*
 * Update prompt built on BaseDialog.Builder from dialog_update. The caller supplies the title and
 * content, a ConfirmCallback that starts the download, and whether the update is mandatory. Once
 * confirm is tapped, the progress line shows and the caller feeds it through setProgressText while
 * the dialog stays open.
 */
package dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.dialog.ConfirmCallback
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R

/**
 * Offers a new version. Confirm starts the download through the callback and the dialog stays
 * up to show its progress; a mandatory update has no cancel and can't be dismissed by back.
 */
class UpdateDialog(context: Context?) : BaseDialog.Builder<UpdateDialog>(context) {

    private val titleView: TextView
    private val contentView: TextView
    private val progressView: TextView
    private val cancelView: TextView
    private val confirmView: TextView
    /**
     * While this is null, confirm still disables itself and shows the progress line, but nothing
     * starts.
     */
    private var callback: ConfirmCallback? = null

    init {
        setContentView(R.layout.dialog_update)
        titleView = findViewById(R.id.tv_update_title)
        contentView = findViewById(R.id.tv_update_content)
        progressView = findViewById(R.id.tv_update_progress)
        cancelView = findViewById(R.id.tv_update_cancel)
        confirmView = findViewById(R.id.tv_update_confirm)
        // Cancel only dismisses; the callback is not told.
        cancelView.setOnClickListener { dismiss() }
        confirmView.setOnClickListener {
            // Disabled so a second tap can't start another download; nothing in this class enables
            // it again.
            confirmView.isEnabled = false
            progressView.visibility = View.VISIBLE
            callback?.onConfirm()
        }
    }

    fun setTitle(title: CharSequence?): UpdateDialog {
        titleView.text = title
        return this
    }

    fun setContent(content: CharSequence?): UpdateDialog {
        contentView.text = content
        return this
    }

    fun setConfirmCallback(callback: ConfirmCallback?): UpdateDialog {
        this.callback = callback
        return this
    }

    fun setMandatory(mandatory: Boolean): UpdateDialog {
        cancelView.visibility = if (mandatory) View.GONE else View.VISIBLE
        // Back and outside taps both follow the flag. Since cancel is hidden and confirm never
        // dismisses, a mandatory dialog closes only when code dismisses it.
        setCancelable(!mandatory)
        setCanceledOnTouchOutside(!mandatory)
        return this
    }

    /**
     * Not chained like the setters; it only changes the progress text, which confirm made visible.
     */
    fun setProgressText(text: CharSequence?) {
        progressView.text = text
    }
}
