/*
 * Ties visibility to the text by overriding the setText overload that the other overloads call, so
 * a view with no text takes no space in its layout.
 */
package com.dortalor.base.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView that hides itself (GONE) while its text is empty and shows itself again when it gets
 * text.
 */
class SmartTextView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Every setText overload ends here, including the one the TextView constructor makes for the
    // XML text, so the visibility follows the text from the start.
    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        // Only the text decides. A hint alone does not keep the view visible, and a visibility set
        // from outside is overwritten at the next setText.
        visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
