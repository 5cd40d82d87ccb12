/*
 * Builder base for dialogs with a title, a close and a confirm view. setTitle and setConfirmText
 * write into the content view, so setContentView must come first.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R

/**
 * A [BaseDialog.Builder] whose content carries a title (tv_title), a close (tv_close) and a
 * confirm (tv_confirm) view. When the builder is a View.OnClickListener, close and confirm
 * clicks reach it once the dialog is created.
 */
@Suppress("UNCHECKED_CAST")
open class BaseDialog2<B>(context: Context?) : BaseDialog.Builder<B>(context) {

    fun setTitle(title: CharSequence?): B {
        findViewById<TextView>(R.id.tv_title).text = title
        return this as B
    }

    fun setConfirmText(text: CharSequence?): B {
        findViewById<TextView>(R.id.tv_confirm).text = text
        return this as B
    }

    override fun create(): BaseDialog {
        val created = super.create()
        // Runs after super.create, so it also runs when show or getDialog create the dialog; the
        // click listener is only attached when this builder implements View.OnClickListener.
        setOnClickListeners(findViewById<View>(R.id.tv_close), findViewById<View>(R.id.tv_confirm))
        return created
    }
}
