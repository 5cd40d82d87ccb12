/*
 * Draws a row of codeLength equal boxes in place of the EditText's own text, taking each character
 * from the transformed text so that a password layout shows dots. It reports every change to the
 * registered TextChangedListener. The init block caps input at codeLength and hides the cursor,
 * and onSelectionChanged then pins the selection to the end, so typing and deleting always act on
 * the last filled box. onDraw never calls super, so the editor's normal text and hint are not
 * drawn.
 */
package com.dortalor.base.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Input for a fixed-length code, such as a six-digit pay password: it draws one box per character
 * instead of a text line, each box holding its character as the transformation shows it (a dot
 * when the layout makes the field a password). The cursor always stays at the end.
 */
class CodeEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    interface TextChangedListener {
        fun onTextChanged(text: CharSequence?)

        /**
         * Called when the last box is filled.
         */
        fun onInputFinished(text: CharSequence?)
    }

    private val codeLength = 6
    private val boxGap = 8 * resources.displayMetrics.density

    private var textChangedListener: TextChangedListener? = null

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density
    }

    init {
        // Replaces any filters from the layout, so codeLength is the only limit on the text.
        filters = arrayOf(InputFilter.LengthFilter(codeLength))
        isCursorVisible = false
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit, including clear() and setText. onInputFinished follows
            // onTextChanged only when the text reaches exactly codeLength characters.
            override fun afterTextChanged(s: Editable?) {
                textChangedListener?.onTextChanged(s)
                if (s != null && s.length == codeLength) {
                    textChangedListener?.onInputFinished(s)
                }
            }
        })
    }

    fun setTextChangedListener(listener: TextChangedListener?) {
        textChangedListener = listener
    }

    fun clear() {
        setText("")
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // The boxes have no cursor, so input always goes to the end.
        val length = text?.length ?: 0
        if (selStart != length || selEnd != length) {
            setSelection(length)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The content width is split evenly after the gaps. For example, with 300 px of content
        // width and density 2 (boxGap 16 px), each box is (300 - 16 * 5) / 6 ≈ 36.7 px wide.
        val boxWidth = (width - paddingLeft - paddingRight - boxGap * (codeLength - 1)) / codeLength
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        // Falls back to the raw text when no transformation method is set, and to an empty string
        // when there is no text; in that case every box is drawn empty.
        val shown = transformationMethod?.getTransformation(text, this) ?: text ?: ""
        val textPaint = paint
        // Uses the EditText's own paint, so the characters keep its text size and typeface; the
        // colour and alignment are set again on every draw.
        textPaint.color = currentTextColor
        textPaint.textAlign = Paint.Align.CENTER
        boxPaint.color = currentTextColor
        // The baseline that centres a line of text vertically in the box.
        val baseline = (top + bottom) / 2 - (textPaint.descent() + textPaint.ascent()) / 2
        for (i in 0 until codeLength) {
            val left = paddingLeft + i * (boxWidth + boxGap)
            canvas.drawRect(left, top, left + boxWidth, bottom, boxPaint)
            if (i < shown.length) {
                // Draws only character i of the transformed text. Because textAlign is CENTER, the
                // x given here is the middle of the box.
                canvas.drawText(shown, i, i + 1, left + boxWidth / 2, baseline, textPaint)
            }
        }
    }
}
