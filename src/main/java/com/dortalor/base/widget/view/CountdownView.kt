/*
 * Turns the view into a countdown driven by a Runnable that posts itself again. start() saves the
 * current text, disables the view and runs tick at once. Each run shows the seconds left and posts
 * itself again one second later. When secondsLeft reaches zero, tick calls stop(), which puts the
 * saved text back and enables the view.
 */
package com.dortalor.base.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView used as the "send code" control: start() disables it and shows the seconds left, one
 * less every second, then puts the original text back and enables it again.
 */
class CountdownView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val totalSeconds = 60
    private var secondsLeft = 0
    /**
     * The text shown before the countdown, for example the layout's label; null while idle.
     */
    private var originalText: CharSequence? = null

    private val tick = object : Runnable {
        override fun run() {
            if (secondsLeft <= 0) {
                stop()
                return
            }
            // With totalSeconds 60 the text runs 60s, 59s, … 1s. The run after 1s finds 0 and
            // stops, about 60 seconds after start().
            text = "${secondsLeft}s"
            secondsLeft--
            postDelayed(this, 1000)
        }
    }

    /**
     * Starting again while counting restarts from the full time and keeps the first original text.
     */
    fun start() {
        if (originalText == null) {
            originalText = text
        }
        removeCallbacks(tick)
        secondsLeft = totalSeconds
        isEnabled = false
        tick.run()
    }

    private fun stop() {
        removeCallbacks(tick)
        originalText?.let { text = it }
        // Cleared after restoring, so the next start() captures the label again.
        originalText = null
        isEnabled = true
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
