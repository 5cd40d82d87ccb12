/*
 * Static helpers that read the context's display metrics, so results follow that context's density
 * and configuration.
 */
package app.util

import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

/**
 * Converts dp and sp to pixels with the context's display metrics, rounded to the nearest pixel.
 */
object DensityUtil {
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).roundToInt()

    @JvmStatic
    fun sp2px(context: Context, sp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).roundToInt()

    /** Width of the display in pixels. */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
