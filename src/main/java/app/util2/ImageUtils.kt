/*
 * Wraps Glide image loading into an ImageView, with optional placeholder and error images, and
 * provides bitmap scaling by a uniform ratio.
 */
package app.util2

import com.bumptech.glide.load.engine.DiskCacheStrategy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.widget.ImageView

import com.bumptech.glide.Glide

object ImageUtils {

    /**
     * Returns a new bitmap scaled on both axes with filtering: a 200×100 source at ratio 0.5 gives
     * 100×50.
     */
    fun scaleBitmap(origin: Bitmap, ratio: Float): Bitmap? {
        val width = origin.width
        val height = origin.height
        val matrix = Matrix()
        matrix.postScale(ratio, ratio)
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true)
    }

    fun loadImage(context: Context?, imageView: ImageView?, url: String?) {
        // A null context or view ends the call without loading anything.
        if (context == null || imageView == null) return
        Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .fitCenter()
            .into(imageView)
    }

    fun loadImageWithPlaceholder(context: Context?, imageView: ImageView?, url: String?, placeholderRes: Int) {
        if (context == null || imageView == null) return
        Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .fitCenter()
            .placeholder(placeholderRes)
            .error(placeholderRes)
            .into(imageView)
    }
}
