/*
 * Holds one panel that is built on first use, added over the children as a full-size white
 * overlay, and then reused. Each show call sets the spinner, the text and the click handling,
 * makes the panel visible and brings it to the front. isShowContent is true until a panel is first
 * shown, and again whenever the panel is gone.
 */
package com.dortalor.tuanpin.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Holds a screen's content and lays a loading, empty or error panel over it; showContent()
 * takes the panel away. A tap on the error panel calls its retry listener.
 */
class StatusLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * A fun interface, so Kotlin callers can pass a lambda through the SAM constructor.
     */
    fun interface OnRetryClickListener {
        fun onRetry(layout: StatusLayout)
    }

    /**
     * Null until the first show call. createPanel creates all three views together.
     */
    private var panel: LinearLayout? = null
    private var progress: ProgressBar? = null
    private var message: TextView? = null

    fun showLoading() = showPanel(true, "加载中…", null)

    fun showEmpty() = showPanel(false, "暂无数据", null)

    /**
     * The text tells the user whether a tap will retry.
     */
    fun showError(listener: OnRetryClickListener?) =
        showPanel(false, if (listener == null) "加载失败" else "网络错误，点击重试", listener)

    fun showContent() {
        panel?.visibility = View.GONE
    }

    /**
     * A panel that was never created counts as content shown.
     */
    fun isShowContent(): Boolean = panel?.visibility != View.VISIBLE

    private fun showPanel(loading: Boolean, text: String, listener: OnRetryClickListener?) {
        val shown = panel ?: createPanel()
        progress?.visibility = if (loading) View.VISIBLE else View.GONE
        message?.text = text
        if (listener == null) {
            // Without a listener the panel still takes clicks, so taps never reach the content
            // underneath.
            shown.setOnClickListener(null)
            shown.isClickable = true
        } else {
            shown.setOnClickListener { listener.onRetry(this) }
        }
        shown.visibility = View.VISIBLE
        // Lifts the panel above any children added after it was created.
        shown.bringToFront()
    }

    private fun createPanel(): LinearLayout {
        val created = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
        }
        progress = ProgressBar(context).also { created.addView(it) }
        message = TextView(context).apply {
            setTextColor(Color.GRAY)
            gravity = Gravity.CENTER
        }.also { created.addView(it) }
        // Added as the last child at full size, so it covers the content.
        addView(created, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        panel = created
        return created
    }
}
