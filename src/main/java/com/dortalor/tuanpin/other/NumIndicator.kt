/*
 * Implements the banner library's Indicator as a plain text view. The banner obtains the view and
 * its config, and the two page callbacks store the page count and current position in that config
 * before re-rendering the label from it. Scroll callbacks are left empty, so the label changes
 * only between whole pages and never mid-swipe.
 */
package com.dortalor.tuanpin.other

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.Indicator
import app.util.DensityUtil

/**
 * Banner indicator that reads "n/total" (for example "2/5") in the banner's bottom right corner.
 */
class NumIndicator(context: Context) : AppCompatTextView(context), Indicator {

    private val config = IndicatorConfig()

    init {
        val margin = DensityUtil.dp2px(context, 12f)
        // The same 12dp margin on every side. getIndicatorView applies it only when the config
        // says the indicator is attached to the banner.
        config.setMargins(IndicatorConfig.Margins(margin))
        setTextColor(Color.WHITE)
        textSize = 12f
        val padding = DensityUtil.dp2px(context, 8f)
        setPadding(padding, padding / 4, padding, padding / 4)
        background = GradientDrawable().apply {
            // A semi-transparent black pill keeps the white text readable over any banner image.
            setColor(0x66000000)
            cornerRadius = DensityUtil.dp2px(context, 10f).toFloat()
        }
    }

    override fun getIndicatorView(): View {
        // When it is not attached, whoever places the view controls its layout and the params are
        // left untouched.
        if (config.isAttachToBanner) {
            val margins = config.margins
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.END
            ).apply {
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin)
            }
        }
        return this
    }

    override fun getIndicatorConfig(): IndicatorConfig = config

    override fun onPageChanged(count: Int, currentPosition: Int) {
        // A size change can come with a new position, so both are stored before the text is
        // redrawn.
        config.setIndicatorSize(count).setCurrentPosition(currentPosition)
        showPosition()
    }

    override fun onPageSelected(position: Int) {
        config.setCurrentPosition(position)
        showPosition()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    private fun showPosition() {
        // Positions are zero-based, so currentPosition 0 with 3 pages reads "1/3".
        text = "${config.currentPosition + 1}/${config.indicatorSize}"
    }
}
