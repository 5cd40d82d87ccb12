/*
 * The companion's start stores the callback, chooses the output path and passes both paths as
 * extras. onCreate turns those paths into provider Uris and launches the crop intent.
 * onActivityResult judges success by whether the output file has bytes. Because output is rebuilt
 * from the extra on each read, it still names the same file after the activity is recreated. The
 * callback lives in the companion and is cleared only when this activity truly finishes.
 */
package com.dortalor.tuanpin.ui.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.dortalor.tuanpin.R
import java.io.File

/**
 * Crops an image in the app's cache or files folder with the device's crop screen (the
 * "com.android.camera.action.CROP" intent), at the aspect ratio asked for (any when 0), into a
 * new file in the cache folder. On success the callback gets that file's Uri (a content Uri of
 * the app's provider from Android 10, a file Uri before) and its name; when no crop screen exists,
 * the user backs out or nothing was written, it gets onError and the source is left as it was.
 */
class ImageCropActivity : AppCompatActivity() {

    interface CropCallback {
        fun onSucceed(fileUri: Uri, fileName: String?)

        fun onError(details: String?)
    }

    companion object {
        /**
         * Used only to recognise the crop screen's result.
         */
        private const val REQUEST_CROP = 1
        private const val KEY_SOURCE = "KEY_SOURCE"
        private const val KEY_OUTPUT = "KEY_OUTPUT"
        private const val KEY_RATIO_X = "KEY_RATIO_X"
        private const val KEY_RATIO_Y = "KEY_RATIO_Y"

        /** Held while the screen runs; one crop runs at a time. */
        private var callback: CropCallback? = null

        fun start(activity: Activity, file: File, callback: CropCallback) = start(activity, file, 0, 0, callback)

        fun start(activity: Activity, file: File, cropRatioX: Int, cropRatioY: Int, callback: CropCallback) {
            this.callback = callback
            // Named by the current milliseconds, so each crop writes to a fresh file and never
            // overwrites the source.
            val output = File(activity.cacheDir, "crop_${System.currentTimeMillis()}.jpg")
            // The callback is set before launch, so a second start before the first finishes
            // replaces the first crop's callback.
            activity.startActivity(
                Intent(activity, ImageCropActivity::class.java)
                    .putExtra(KEY_SOURCE, file.path)
                    .putExtra(KEY_OUTPUT, output.path)
                    .putExtra(KEY_RATIO_X, cropRatioX)
                    .putExtra(KEY_RATIO_Y, cropRatioY)
            )
        }
    }

    /**
     * Must equal the authority of the FileProvider declared for the app. getUriForFile throws for
     * a file outside that provider's configured paths.
     */
    private val authority: String get() = "$packageName.provider"

    /**
     * Read from the extra on every access; the !! throws if the activity was opened without
     * start().
     */
    private val output: File get() = File(intent.getStringExtra(KEY_OUTPUT)!!)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Once recreated, the crop screen is already up and its result still comes here.
        if (savedInstanceState != null) return
        val source = FileProvider.getUriForFile(this, authority, File(intent.getStringExtra(KEY_SOURCE)!!))
        val target = FileProvider.getUriForFile(this, authority, output)
        // return-data false asks the crop screen to write into EXTRA_OUTPUT rather than return a
        // bitmap in the result.
        val crop = Intent("com.android.camera.action.CROP")
            .setDataAndType(source, "image/*")
            .putExtra("crop", "true")
            .putExtra(MediaStore.EXTRA_OUTPUT, target)
            .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            .putExtra("return-data", false)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // The grant flags reach the output Uri only through the clip data.
        crop.clipData = ClipData.newRawUri(null, source).apply { addItem(ClipData.Item(target)) }
        val ratioX = intent.getIntExtra(KEY_RATIO_X, 0)
        val ratioY = intent.getIntExtra(KEY_RATIO_Y, 0)
        // The aspect is set only when both values are positive. A 0 on either side, such as 1 and
        // 0, leaves the crop shape free.
        if (ratioX > 0 && ratioY > 0) {
            crop.putExtra("aspectX", ratioX).putExtra("aspectY", ratioY)
        }
        try {
            startActivityForResult(crop, REQUEST_CROP)
        } catch (e: ActivityNotFoundException) {
            // The device has no screen that handles the crop intent.
            fail(getString(R.string.crop_unavailable))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CROP) return
        // length() is 0 for both a missing file and an empty one, so either counts as failure even
        // with RESULT_OK.
        if (resultCode == RESULT_OK && output.length() > 0) {
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileProvider.getUriForFile(this, authority, output)
            } else {
                Uri.fromFile(output)
            }
            callback?.onSucceed(uri, output.name)
            finish()
        } else {
            fail(getString(R.string.crop_failed))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false during a configuration change, so the callback survives rotation
        // and the result still reaches it.
        if (isFinishing) callback = null
    }

    private fun fail(details: String) {
        // Every failure path also finishes, so no outcome leaves this screen open.
        callback?.onError(details)
        finish()
    }
}
