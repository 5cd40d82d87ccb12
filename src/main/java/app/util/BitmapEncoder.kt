/*
 * Turns a Bitmap into a single-line Base64 string of its JPEG bytes, or returns null when the
 * bitmap is null or writing fails.
 */
package app.util

import android.graphics.Bitmap
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.IOException

object BitmapEncoder {

    fun encodeToBase64(bitmap: Bitmap?): String? {

        // 如果传入的bitmap为空直接返回
        if (bitmap == null)
            return null

        val baos = ByteArrayOutputStream()
        try {
            // Quality 50 keeps the payload small, and the JPEG bytes are written to memory, so
            // toByteArray below holds the whole image.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
            baos.flush()
            baos.close()
            val bitmapBytes = baos.toByteArray()
            // 返回base64编码, in one line, as the request bodies carry it
            return Base64.encodeToString(bitmapBytes, android.util.Base64.NO_WRAP)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            try {
                baos.flush()
                baos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

}
