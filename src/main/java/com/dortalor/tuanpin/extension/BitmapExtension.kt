/*
 * Chooses the storage route by SDK level. From Q on, a MediaStore row is inserted first and the
 * JPEG is streamed into the Uri it returns. Below Q, the file is written directly and the media
 * scanner is told about it so galleries list it. Both routes compress at quality 90 and return
 * null when compress reports failure.
 */
package com.dortalor.tuanpin.extension

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * Saves the bitmap as a JPEG named [fileName] into the pictures album: through MediaStore from
 * Android 10, into the public Pictures folder before. Returns the saved image's Uri, or null when
 * it could not be written.
 */
fun Bitmap.saveToAlbum(context: Context, fileName: String): Uri? {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val resolver = context.contentResolver
        // insert returns null when the provider refuses the row; nothing is written in that case.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        // use closes the stream after compress, even if it throws. A null stream counts as not
        // written.
        val written = resolver.openOutputStream(uri)?.use { compress(Bitmap.CompressFormat.JPEG, 90, it) } ?: false
        return if (written) uri else null
    }
    @Suppress("DEPRECATION")
    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
    // Creates the Pictures folder when it does not exist yet.
    dir.mkdirs()
    val file = File(dir, fileName)
    val written = file.outputStream().use { compress(Bitmap.CompressFormat.JPEG, 90, it) }
    if (!written) return null
    // The scan broadcast adds the new file to the media index so album apps show it.
    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
    return Uri.fromFile(file)
}
