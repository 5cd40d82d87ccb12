/*
 * Builds a message dialog from dialog_message, holding its four text views and routing both button
 * clicks through one replaceable DialogCallback. Each setter changes a view inside the content and
 * returns the builder for chaining, so it works both before and after the dialog exists.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R

/**
 * A message with an optional title and a cancel and a confirm button; either button dismisses
 * the dialog before its callback runs.
 */
class MessageDialog(context: Context?) : BaseDialog.Builder<MessageDialog>(context) {

    private val titleView: TextView
    private val messageView: TextView
    private val cancelView: TextView
    private val confirmView: TextView
    /**
     * Only the last setCallback or onConfirm call counts; with null, both buttons only dismiss.
     */
    private var callback: DialogCallback? = null

    init {
        setContentView(R.layout.dialog_message)
        titleView = findViewById(R.id.tv_message_title)
        messageView = findViewById(R.id.tv_message_message)
        cancelView = findViewById(R.id.tv_message_cancel)
        confirmView = findViewById(R.id.tv_message_confirm)
        cancelView.setOnClickListener {
            // Dismisses before calling back, so the callback gets the already dismissed dialog
            // that getDialog returns.
            dismiss()
            callback?.onCancel(getDialog())
        }
        confirmView.setOnClickListener {
            dismiss()
            callback?.onConfirm(getDialog())
        }
    }

    fun setTitle(title: CharSequence?): MessageDialog {
        titleView.text = title
        // Null or empty hides the title row as GONE, taking no space; for example setTitle("")
        // leaves only the message and buttons.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        return this
    }

    fun setMessage(message: CharSequence?): MessageDialog {
        messageView.text = message
        return this
    }

    fun setConfirmText(text: CharSequence?): MessageDialog {
        confirmView.text = text
        return this
    }

    fun setCancelText(text: CharSequence?): MessageDialog {
        cancelView.text = text
        return this
    }

    fun setCancelVisible(visible: Boolean): MessageDialog {
        // GONE rather than INVISIBLE, so the layout gives the hidden cancel button's space to the
        // rest of the row.
        cancelView.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setCallback(callback: DialogCallback?): MessageDialog {
        this.callback = callback
        return this
    }

    /** Confirm runs the block; cancel only dismisses. */
    fun onConfirm(block: (BaseDialog?) -> Unit): MessageDialog = setCallback(object : DialogCallback {
        override fun onConfirm(dialog: BaseDialog?) = block(dialog)
    })
}
