/*
 * Measures every child before the pager does, each with the pager's own width spec and no height
 * limit, and keeps the largest measured height. That height plus the vertical padding becomes an
 * exact height spec for ViewPager.onMeasure, so the pager ends up as tall as its tallest child
 * page.
 */
package com.dortalor.base.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose height wraps its tallest page when the layout does not give it an exact height
 * (a plain ViewPager fills all the height it is offered).
 */
class WrapContentHeightViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        // An EXACTLY height spec, such as a fixed size from the layout, is passed through
        // untouched.
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
            var height = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // Only pages that currently exist as children are counted, so the height can
                // change as the pager adds or removes pages.
                child.measure(
                    widthMeasureSpec,
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                if (child.measuredHeight > height) {
                    height = child.measuredHeight
                }
            }
            // For example, pages of 200 px and 320 px with 16 px padding at top and bottom give an
            // exact height of 352 px.
            heightSpec = View.MeasureSpec.makeMeasureSpec(
                height + paddingTop + paddingBottom,
                View.MeasureSpec.EXACTLY
            )
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
