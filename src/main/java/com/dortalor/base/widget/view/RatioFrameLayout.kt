/*
 * setSizeRatio stores both parts of the ratio and requests a new layout. onMeasure then replaces
 * the parent's height constraint with an exact height computed from the offered width. FrameLayout
 * measures the children against that exact height.
 */
package com.dortalor.base.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * FrameLayout that keeps a width:height ratio: when the width is known, the height is derived from
 * it. With no ratio set it measures like a plain FrameLayout.
 */
class RatioFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var widthRatio = 0f
    private var heightRatio = 0f

    /**
     * For example (320, 171) makes a 1080 px wide layout 577 px tall.
     */
    fun setSizeRatio(widthRatio: Float, heightRatio: Float) {
        this.widthRatio = widthRatio
        this.heightRatio = heightRatio
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        // An UNSPECIFIED width has no usable size to work from. Such a pass, or a ratio with a
        // part of zero or less, keeps the parent's height spec unchanged.
        if (widthRatio > 0 && heightRatio > 0 && View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            // toInt() drops the fraction: 1080 * 171 / 320 = 577.125 becomes 577.
            val height = (width * heightRatio / widthRatio).toInt()
            heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
