/*
 * Object that sizes and empties the cacheDir and externalCacheDir trees, walking them recursively.
 */
package cache

import android.content.Context
import java.io.File

/**
 * The app's local cache: its internal and external cache directories. The size is shown on the
 * settings page, which can also clear it.
 */
object CacheUtil {

    /**
     * externalCacheDir is null when external storage is unavailable; listOfNotNull drops it.
     */
    private fun dirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /** The total size of the cache directories, e.g. "0B", "12.50KB", "3.20MB". */
    fun getCacheSize(context: Context): String {
        var size = dirs(context).sumOf { sizeOf(it) }.toDouble()
        val units = arrayOf("B", "KB", "MB", "GB")
        var unit = 0
        // Divides by 1024 up to GB: 12800 bytes becomes 12.5 and "12.50KB", while 1023 bytes stays
        // "1023B".
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        return if (unit == 0) "${size.toLong()}B" else String.format("%.2f%s", size, units[unit])
    }

    /** Deletes everything inside the cache directories (the directories themselves stay). */
    fun clear(context: Context) {
        dirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0 else file.length()
}
