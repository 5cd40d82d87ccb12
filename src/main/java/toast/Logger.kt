/*
 * Routes log lines to pluggable printers: the top-level calls use the tag "Logger", tag() gives a
 * writer for any other tag, and every write loops over the printers in the order they were added.
 */
package toast

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each line to the printers added with addPrinter. With none added nothing is written;
 * MainApplication adds app.order.LogPrinter (android.util.Log) in debug builds only.
 */
object Logger {

    /** Receives every line: a priority of android.util.Log, the tag and the text. */
    fun interface Printer {
        fun print(priority: Int, tag: String, message: String)
    }

    private const val DEFAULT_TAG = "Logger"
    /**
     * Copy-on-write lets printers be added from any thread while a write iterates; a write sees
     * the list as it was when its loop began, and a printer added twice prints twice.
     */
    private val printers = CopyOnWriteArrayList<Printer>()

    fun addPrinter(printer: Printer) {
        printers.add(printer)
    }

    fun tag(tag: String): Tagged = Tagged(tag)

    fun info(message: String?) = tag(DEFAULT_TAG).info(message)

    fun error(message: String?) = tag(DEFAULT_TAG).error(message)

    fun exception(e: Throwable) = tag(DEFAULT_TAG).exception(e)

    /** Lines written under one tag. A null text is written as "null". */
    class Tagged internal constructor(private val tag: String) {
        fun debug(message: String?) = print(Log.DEBUG, message.toString())

        fun info(message: String?) = print(Log.INFO, message.toString())

        fun error(message: String?) = print(Log.ERROR, message.toString())

        // The whole stack trace, causes included, goes out as one ERROR line.
        fun exception(e: Throwable) = print(Log.ERROR, Log.getStackTraceString(e))

        private fun print(priority: Int, message: String) {
            for (printer in printers) {
                printer.print(priority, tag, message)
            }
        }
    }
}
