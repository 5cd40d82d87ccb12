/*
 * Media helpers: taking the segment after the first dot in a name, decoding an image Uri scaled
 * down to fit the screen, and checking whether external storage is mounted.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment

import java.io.IOException
import java.io.InputStream

import kotlin.math.ceil
import kotlin.math.max

object MediaUtils {

    /**
     * Returns the text between the first and second dots, so "photo.jpg" gives "jpg" but
     * "a.tar.gz" gives "tar". Input with no dot throws an index error, which is caught and gives
     * "".
     */
    fun getSecondSegment(string: String?): String {
        try {
            if (string == null || string.isBlank())
                return ""

            val split = string.split(".")
            return split[1]
        } catch (e: Exception) {
            // ignore, return default ""
        }
        return ""
    }

    fun decodeSampledBitmap(context: Context, uri: Uri): Bitmap? {
        var inputStream: InputStream? = null
        var inputStream2: InputStream? = null
        try {
            inputStream = context.contentResolver.openInputStream(uri)
            val options = BitmapFactory.Options()
            // The first pass reads only the dimensions and consumes the stream, so a second stream
            // is opened for the real decode.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(inputStream, null, options)
            val metrics = context.resources.displayMetrics
            val reqHeight = metrics.heightPixels
            val screenWidth = metrics.widthPixels
            val width = options.outWidth
            val height = options.outHeight
            // The sample size is the larger rounded-up ratio to the screen: a 4000x3000 image on a
            // 1080x2340 screen gives max(2, 4) = 4.
            val inSampleSize = max(
                ceil(height.toFloat() / reqHeight.toFloat()).toInt(),
                ceil(width.toFloat() / screenWidth).toInt()
            )
            if (inSampleSize > 1) {
                options.inSampleSize = inSampleSize
            }
            options.inJustDecodeBounds = false
            inputStream2 = context.contentResolver.openInputStream(uri)
            return BitmapFactory.decodeStream(inputStream2, null, options)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
                inputStream2?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null        // finally 中处理了，这里不需要重复关闭
    }

    fun isExternalStorageMounted(): Boolean {
        // A read-only mount reports a different state and returns false.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }
}
