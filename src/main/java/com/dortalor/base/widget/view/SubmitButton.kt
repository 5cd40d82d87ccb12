/*
 * Tracks one of four integer states and draws according to it. In the normal state onDraw is the
 * button's own; in any other state the text is not drawn and a mark is stroked with markPaint
 * instead. Every show method goes through setState, which first cancels any pending reset and the
 * spinner, so each call replaces whatever the button was doing. showProgress starts the animator
 * only after setState, because setState would otherwise cancel it at once. showError schedules
 * resetRunnable, which goes through reset().
 */
package com.dortalor.base.widget.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatButton

/**
 * Submit button with four states, drawn in code in the text colour over the button's background:
 * normal (its text), progress (a turning arc, clicks ignored), succeed (a tick) and error (a
 * cross, which goes back to normal by itself after a delay).
 */
class SubmitButton : AppCompatButton {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val stateNormal = 0
    private val stateProgress = 1
    private val stateSucceed = 2
    private val stateError = 3

    private var state = stateNormal

    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val markPath = Path()
    private val arcRect = RectF()
    private var progressAngle = 0f

    /**
     * One full turn per second at constant speed, repeating until cancelled. Each animated value
     * becomes the arc's start angle, and every frame redraws the button.
     */
    private val progressAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            progressAngle = it.animatedValue as Float
            invalidate()
        }
    }

    private val resetRunnable = Runnable { reset() }

    fun showProgress() {
        setState(stateProgress)
        progressAnimator.start()
    }

    fun showSucceed() {
        setState(stateSucceed)
    }

    /**
     * The cross stays for delay milliseconds, then the button is normal again.
     */
    fun showError(delay: Long = 1000L) {
        setState(stateError)
        postDelayed(resetRunnable, delay)
    }

    fun reset() {
        setState(stateNormal)
    }

    private fun setState(newState: Int) {
        removeCallbacks(resetRunnable)
        progressAnimator.cancel()
        state = newState
        // Only the progress state refuses clicks, so a waiting request is not sent twice.
        isClickable = newState != stateProgress
        invalidate()
    }

    /**
     * Stops the animator and the pending reset, so neither keeps running for a view that has left
     * the window.
     */
    override fun onDetachedFromWindow() {
        removeCallbacks(resetRunnable)
        progressAnimator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (state == stateNormal) {
            // The background is drawn by View.draw before onDraw, so it shows in every state; only
            // the normal state draws the text, through super.
            super.onDraw(canvas)
            return
        }
        markPaint.color = currentTextColor
        val cx = width / 2f
        val cy = height / 2f
        // The mark fills a square as tall as one line of text, centred in the button.
        val r = textSize * 0.6f
        when (state) {
            stateProgress -> {
                // With textSize 42 px, r is 25.2 px, so the arc's box is about 50 px across,
                // centred on the button.
                arcRect.set(cx - r, cy - r, cx + r, cy + r)
                // Sweeps 270° from the animated start angle, leaving a quarter gap that makes the
                // turning visible.
                canvas.drawArc(arcRect, progressAngle, 270f, false, markPaint)
            }
            stateSucceed -> {
                markPath.reset()
                // The tick runs from the left edge at mid height down to a point r/3 left of
                // centre and 2r/3 below it, then up to the right edge 2r/3 above centre.
                markPath.moveTo(cx - r, cy)
                markPath.lineTo(cx - r / 3, cy + r * 2 / 3)
                markPath.lineTo(cx + r, cy - r * 2 / 3)
                canvas.drawPath(markPath, markPaint)
            }
            stateError -> {
                // The two diagonals of the square with half-side r form the cross.
                canvas.drawLine(cx - r, cy - r, cx + r, cy + r, markPaint)
                canvas.drawLine(cx + r, cy - r, cx - r, cy + r, markPaint)
            }
        }
    }
}
