/*
 * Dims the whole view, text and background alike, to half opacity whenever it is pressed, and
 * returns it to full opacity on release.
 */
package com.dortalor.base.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView that turns half transparent while it is pressed.
 */
class PressAlphaTextView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // View.setPressed calls this on every change of the pressed state.
    override fun dispatchSetPressed(pressed: Boolean) {
        // Overwrites any alpha set elsewhere; a release always sets it back to 1.
        alpha = if (pressed) 0.5f else 1f
        super.dispatchSetPressed(pressed)
    }
}
