/*
 * start stores the listener in the companion and opens this activity, which launches
 * ACTION_GET_CONTENT only once. The chosen content is copied to a cache file on the main thread,
 * and its path is reported as a one-element list. Every result, good or bad, finishes the
 * activity, and only a real finish clears the listener, so rotation keeps it.
 */
package com.dortalor.tuanpin.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import java.io.File

/**
 * The app's image picker: asks the system picker for one image, copies it into the app's cache
 * folder (an ordinary file, which the crop screen can share) and hands that file's path to the
 * listener given to [start]; then it closes. Backing out of the picker closes it without a call.
 */
class ImageSelectActivity : AppCompatActivity() {

    interface OnPhotoSelectListener {
        /** The paths of the chosen images. */
        fun onSelected(data: List<String>?)
    }

    /**
     * The same contract under a second name; either can be passed to start.
     */
    interface ImageSelectCallback : OnPhotoSelectListener

    companion object {
        private const val REQUEST_PICK = 1

        /** Held while the screen runs; one picker runs at a time. */
        private var listener: OnPhotoSelectListener? = null

        fun start(activity: Activity, listener: OnPhotoSelectListener) {
            this.listener = listener
            activity.startActivity(Intent(activity, ImageSelectActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Once recreated, the picker is already up and its result still comes here.
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
            // No multiple-selection extra is set, so the list handed to the listener holds exactly
            // one path.
            startActivityForResult(pick, REQUEST_PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && uri != null) {
            // runCatching catches a failed copy, from a missing stream or a disk error. The
            // listener then gets no call, and the screen still closes.
            runCatching { copyToCache(uri).path }.onSuccess { listener?.onSelected(listOf(it)) }
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) listener = null
    }

    /** "select_<time>.<suffix of its type>", one dot, so the suffix reads back as the upload's. */
    private fun copyToCache(uri: Uri): File {
        // getType may return null, or a type that MimeTypeMap doesn't know; either way the suffix
        // becomes jpg. For example, image/png gives png.
        val suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "jpg"
        val file = File(cacheDir, "select_${System.currentTimeMillis()}.$suffix")
        // openInputStream is nullable. The !! throw lands in the runCatching in onActivityResult.
        contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }
}
