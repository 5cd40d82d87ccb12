/*
 * Turns the AppBarLayout's continuous vertical offset into three discrete states, and calls
 * onStateChanged only when the state actually changes. Subclasses therefore get one callback per
 * transition rather than one per scroll frame.
 */
package com.dortalor.tuanpin.other

import com.google.android.material.appbar.AppBarLayout

import kotlin.math.abs

abstract class AppBarStateListener : AppBarLayout.OnOffsetChangedListener {

    enum class State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so a first offset between the limits fires no callback, while a first offset
     * of 0 fires EXPANDED.
     */
    private var state = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        state = when{
            verticalOffset == 0 -> {
                if (state != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED)
                }
                State.EXPANDED
            }
            // Offsets are zero or negative while collapsing. With totalScrollRange 300, an offset
            // of -300 gives COLLAPSED and -150 falls through to IDLE.
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> {
                if (state != State.COLLAPSED){
                    onStateChanged(appBarLayout, State.COLLAPSED)
                }
                State.COLLAPSED
            }
            else -> {
                if (state != State.IDLE){
                    onStateChanged(appBarLayout, State.IDLE)
                }
                State.IDLE
            }
        }
    }

    /**
     * @param appBarLayout appBarLayout
     * @param state 当前的状态
     */
    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state:
    State?)
}
