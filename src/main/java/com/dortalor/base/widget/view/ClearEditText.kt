/*
 * EditText that puts a clear icon in its right compound drawable slot. A text watcher and focus
 * changes both call updateClearIcon, which shows the icon only while the field is focused and not
 * empty, and onTouchEvent treats a touch over the icon's strip as a request to clear the text.
 */
package com.dortalor.base.widget.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * EditText with a clear icon at its right end, shown while it has focus and text. Tapping the icon
 * empties the field.
 */
class ClearEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // A framework icon, sized to one line of text.
    private val clearDrawable: Drawable? =
        ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)?.mutate()?.also {
            // lineHeight is read when the field is built, so the icon matches the text size at
            // that moment.
            it.setBounds(0, 0, lineHeight, lineHeight)
        }

    init {
        // A watcher rather than an onTextChanged override, because onTextChanged already runs
        // inside the TextView constructor, before clearDrawable exists.
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateClearIcon()
            }
        })
        // Sets the starting state, e.g. no icon for a field with preset text that has no focus
        // yet.
        updateClearIcon()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
    }

    /**
     * The left, top and bottom drawables from the layout are kept.
     */
    private fun updateClearIcon() {
        val show = hasFocus() && !text.isNullOrEmpty()
        val drawables = compoundDrawables
        // Slots 0 to 3 are left, top, right and bottom; only the right slot is replaced.
        setCompoundDrawables(drawables[0], drawables[1], if (show) clearDrawable else null, drawables[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = compoundDrawables[2]
        // A touch counts when x falls within the icon's width inside the right padding, e.g. width
        // 500, paddingRight 20 and icon 40 means x at or above 440.
        if (icon != null && event.x >= width - paddingRight - icon.bounds.width()) {
            if (event.action == MotionEvent.ACTION_UP) {
                // Clears only on ACTION_UP; setText fires the watcher, which hides the icon again.
                // Down and move events over the icon are still consumed, so no cursor move starts
                // there.
                setText("")
            }
            return true
        }
        return super.onTouchEvent(event)
    }
}
