/*
 * Builds the input dialog from dialog_input on BaseDialog.Builder. init looks the views up once
 * and wires both buttons. Each setter writes straight to its view, so the setters can be called in
 * any order.
 */
package dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R

/**
 * Asks for one hidden entry (a payment password), with a title and an optional amount line.
 * Confirm dismisses the dialog and hands the listener what was typed; cancel only dismisses.
 */
class InputDialogBuilder(context: Context?) : BaseDialog.Builder<InputDialogBuilder>(context) {

    private val titleView: TextView
    private val amountView: TextView
    private val inputView: EditText
    /**
     * Receives the dialog and the text exactly as typed, which is empty if nothing was entered.
     * While this is null, confirm only dismisses.
     */
    private var listener: ((BaseDialog?, String) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_input)
        titleView = findViewById(R.id.tv_ui_title)
        amountView = findViewById(R.id.tv_input_amount)
        inputView = findViewById(R.id.et_input)
        findViewById<TextView>(R.id.tv_ui_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_ui_confirm).setOnClickListener {
            dismiss()
            // The listener runs after dismiss, so it should not expect the dialog to still be
            // showing.
            listener?.invoke(getDialog(), inputView.text.toString())
        }
    }

    fun setTitle(title: CharSequence?): InputDialogBuilder {
        titleView.text = title
        return this
    }

    /** The amount line under the title; empty hides it. */
    fun setAmount(amount: CharSequence?): InputDialogBuilder {
        amountView.text = amount
        // Null and empty both hide the line; any text shows it again.
        amountView.visibility = if (amount.isNullOrEmpty()) View.GONE else View.VISIBLE
        return this
    }

    /** Text the input starts with. */
    fun setContent(content: CharSequence?): InputDialogBuilder {
        // Replaces whatever text the field held before.
        inputView.setText(content)
        return this
    }

    fun setListener(listener: (dialog: BaseDialog?, input: String) -> Unit): InputDialogBuilder {
        this.listener = listener
        return this
    }
}
