/*
 * ViewPager subclass that ignores all touch input.
 */
package com.dortalor.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that cannot be swiped: touches are neither intercepted nor handled, so the page only
 * changes through currentItem / setCurrentItem.
 */
class NoScrollViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Never intercepting leaves every touch to the page's own children.
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false means the pager does not consume touches that reach it, so they go back
        // to its parent.
        return false
    }
}
