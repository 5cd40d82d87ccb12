/*
 * Printer that forwards each line unchanged to Log.println, keeping Logger's priority and tag.
 */
package app.order

import android.util.Log
import toast.Logger

/**
 * Writes Logger's lines to the Android log (MainApplication adds it in debug builds).
 */
class LogPrinter : Logger.Printer {
    override fun print(priority: Int, tag: String, message: String) {
        Log.println(priority, tag, message)
    }
}
