/*
 * Only the first bind that carries both extras starts a worker thread; later binds just return a
 * new binder. The worker streams the response to disk and posts every event through the
 * main-thread handler, so finished and failed are written only inside main-thread runnables. A
 * client binds, gets the service through DownloadBinder, and then sets its listener. Completion
 * and failure are replayed to a late listener, but earlier progress is not.
 */
package com.dortalor.tuanpin.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Bound service that downloads the file named by the extras "download_url" and "download_name"
 * into the app's download folder, reporting progress (0..1), completion and failure on the main thread.
 */
class DownloadService : Service() {

    interface OnProgressListener {
        fun onProgress(f: Float)

        fun onComplete(dir: String?, fileName: String?)

        /**
         * Optional for implementers; the default does nothing.
         */
        fun onFailed() {}
    }

    inner class DownloadBinder : Binder() {
        fun getService(): DownloadService = this@DownloadService
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: OnProgressListener? = null
    private var worker: Thread? = null
    /**
     * Holds the directory and file name once the download succeeds, so setOnProgressListener can
     * report it later.
     */
    private var finished: Pair<String, String>? = null
    private var failed = false

    /** A listener set after the download already ended is told at once. */
    fun setOnProgressListener(listener: OnProgressListener?) {
        this.listener = listener
        finished?.let { listener?.onComplete(it.first, it.second) }
        if (failed) listener?.onFailed()
    }

    override fun onBind(intent: Intent): IBinder {
        val url = intent.getStringExtra("download_url")
        val name = intent.getStringExtra("download_name")
        // worker stays non-null once it is set, so rebinding never starts a second download, even
        // after the first has ended.
        if (worker == null && !url.isNullOrBlank() && !name.isNullOrBlank()) {
            worker = Thread { download(url, name) }.apply { start() }
        }
        return DownloadBinder()
    }

    private fun download(url: String, name: String) {
        // getExternalFilesDir returns null when shared storage is unavailable; the internal cache
        // folder is used instead.
        val dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: cacheDir
        dir.mkdirs()
        try {
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body ?: throw IOException("Empty response body")
                // A non-success status goes through the same catch path as network and disk
                // errors.
                if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                // contentLength is -1 when the size is unknown. In that case no progress is
                // posted, only the final event.
                val total = body.contentLength()
                var done = 0L
                File(dir, name).outputStream().use { out ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            out.write(buffer, 0, read)
                            done += read
                            if (total > 0) {
                                // For example, 4 MB done of 8 MB gives 0.5. Each runnable captures
                                // its own value, so posts arrive in order with the fraction from
                                // that moment.
                                val progress = done.toFloat() / total
                                mainHandler.post { listener?.onProgress(progress) }
                            }
                        }
                    }
                }
            }
            // Posted only after both use blocks have closed the file, so a listener that opens it
            // sees every byte.
            mainHandler.post {
                finished = Pair(dir.absolutePath, name)
                listener?.onComplete(dir.absolutePath, name)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception from the request, the status check or writing ends here. The flag lets
            // a listener set later still learn of the failure.
            mainHandler.post {
                failed = true
                listener?.onFailed()
            }
        }
    }
}
