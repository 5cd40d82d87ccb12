/*
 * Keeps the shown or hidden state in the transformation method itself, and isPasswordHidden()
 * reads it from there instead of keeping a flag. The two icons are built once at construction.
 * updateToggleIcon() puts the matching icon in the right compound-drawable slot after each change.
 * onTouchEvent treats a touch within the icon's width from the right padding edge as a tap on the
 * toggle and consumes the whole gesture, so such touches never reach the EditText's own handling.
 */
package com.dortalor.base.widget.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * Password field with a toggle icon at its right end: the password starts hidden, and tapping the
 * icon shows or hides it again.
 */
class PasswordEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // One framework "view" icon in two copies: full strength while the password is shown, faded
    // while it is hidden. Both are sized to one line of text.
    private val visibleDrawable: Drawable? = toggleIcon(255)
    private val hiddenDrawable: Drawable? = toggleIcon(100)

    init {
        // Set after the superclass constructor has applied the layout's attributes, so the field
        // always starts hidden.
        transformationMethod = PasswordTransformationMethod.getInstance()
        updateToggleIcon()
    }

    /**
     * mutate() gives each copy its own state, so setting the alpha on one copy does not change the
     * other, even though both come from the same resource.
     */
    private fun toggleIcon(alpha: Int): Drawable? {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_view)?.mutate()?.also {
            it.alpha = alpha
            // lineHeight is read during construction, so the icon size follows the text size the
            // layout set.
            it.setBounds(0, 0, lineHeight, lineHeight)
        }
    }

    private fun isPasswordHidden(): Boolean {
        return transformationMethod is PasswordTransformationMethod
    }

    /**
     * The left, top and bottom drawables from the layout are kept.
     */
    private fun updateToggleIcon() {
        // compoundDrawables is ordered left, top, right, bottom; index 2 is the slot the toggle
        // occupies.
        val drawables = compoundDrawables
        setCompoundDrawables(
            drawables[0], drawables[1],
            if (isPasswordHidden()) hiddenDrawable else visibleDrawable,
            drawables[3]
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = compoundDrawables[2]
        // For example, a 600 px wide field with 20 px right padding and a 48 px icon treats any
        // touch with x ≥ 532 as a tap on the icon.
        if (icon != null && event.x >= width - paddingRight - icon.bounds.width()) {
            // The state flips only on ACTION_UP. DOWN and MOVE in that area are still consumed, so
            // one tap toggles exactly once.
            if (event.action == MotionEvent.ACTION_UP) {
                transformationMethod = if (isPasswordHidden()) {
                    HideReturnsTransformationMethod.getInstance()
                } else {
                    PasswordTransformationMethod.getInstance()
                }
                // Changing the transformation moves the cursor to the start, so it is put back at
                // the end.
                setSelection(text?.length ?: 0)
                updateToggleIcon()
            }
            return true
        }
        return super.onTouchEvent(event)
    }
}
