/*
 * Builds its two TextViews in code during construction instead of inflating a layout. The left
 * view wraps its text, and the right view takes all remaining width with its text aligned to the
 * end. The layout's text and hint attributes are read once in init; after that, only the setters
 * and rightText change what is shown. setLeftText and setRightText return the bar so that calls
 * can be chained.
 */
package com.dortalor.base.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A settings row: a label on the left and a value on the right. In a layout, android:text gives
 * the label and android:hint the right side's hint; the value is set from code.
 */
class SettingBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val leftView = TextView(context)
    private val rightView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        rightView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Width 0 with weight 1 gives the right view exactly the space the label leaves.
        addView(rightView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        // obtainStyledAttributes needs the ids in ascending order: text (0x0101014f) comes
        // before hint (0x01010150).
        val array = context.obtainStyledAttributes(
            attrs, intArrayOf(android.R.attr.text, android.R.attr.hint), defStyleAttr, 0
        )
        // getText returns null when the attribute is absent, which leaves the label or hint empty.
        leftView.text = array.getText(0)
        rightView.hint = array.getText(1)
        // The TypedArray goes back to the pool here, so it must not be read after this line.
        array.recycle()
    }

    fun setLeftText(text: CharSequence?): SettingBar {
        leftView.text = text
        return this
    }

    fun setRightText(text: CharSequence?): SettingBar {
        rightView.text = text
        return this
    }

    /**
     * The same value as setRightText, as a property for callers that assign it.
     */
    var rightText: CharSequence?
        get() = rightView.text
        set(value) {
            rightView.text = value
        }
}
