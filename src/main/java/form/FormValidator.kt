/*
 * Collects fields and a submit view through chained calls, then build attaches one shared watcher
 * to every field. Fields added after build are not watched.
 */
package form

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/**
 * Enables the submit view only while every added text field holds text:
 * FormValidator.with(activity).addView(field)...setSubmitButton(button).build().
 */
class FormValidator private constructor() {

    companion object {
        /**
         * The activity is not kept; each call returns a new, empty validator.
         */
        fun with(activity: Activity): FormValidator = FormValidator()
    }

    private val fields = ArrayList<TextView>()
    private var submitView: View? = null

    /**
     * Only afterTextChanged does anything; the other two are required by the interface.
     */
    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            update()
        }
    }

    fun addView(field: TextView): FormValidator {
        fields.add(field)
        return this
    }

    fun setSubmitButton(view: View): FormValidator {
        submitView = view
        return this
    }

    /** Starts watching the fields and sets the submit view's state at once. */
    fun build() {
        fields.forEach { it.addTextChangedListener(watcher) }
        update()
    }

    private fun update() {
        // With no fields, all() is true, so the submit view is enabled. Whitespace counts as text.
        submitView?.isEnabled = fields.all { it.text.isNotEmpty() }
    }
}
