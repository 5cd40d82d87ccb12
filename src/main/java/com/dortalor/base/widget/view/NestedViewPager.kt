/*
 * Each gesture begins by claiming it from every ancestor: ACTION_DOWN records the touch point and
 * asks the parent chain not to intercept. On each move, the offset from that point decides whether
 * to give up the claim, after which an outer pager or scroller may take the rest of the gesture.
 * The ViewPager itself still gets every event through super.
 */
package com.dortalor.base.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * ViewPager for use inside another scrolling parent (a ViewPager, a ScrollView, a list). It keeps
 * horizontal swipes for itself, and hands the gesture back to the parent when the swipe is mostly
 * vertical or goes past its first or last page.
 */
open class NestedViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var downX = 0f
    private var downY = 0f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                val dy = ev.y - downY
                // canScrollHorizontally(-1) is false on the first page, (1) on the last page.
                if (abs(dy) > abs(dx)
                    || (dx > 0 && !canScrollHorizontally(-1))
                    || (dx < 0 && !canScrollHorizontally(1))
                ) {
                    // A move of dx 10, dy 30 is mostly vertical, so it is released. A swipe to the
                    // right (dx > 0) on the first page is released too, which lets an outer pager
                    // go back a page.
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
