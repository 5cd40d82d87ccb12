/*
 * Catches every uncaught exception, builds a report from the app version, the Build fields and the
 * cause chain, and logs it. It then shows a fixed toast on a new looper thread and, after 2.5
 * seconds, finishes all activities and exits. install must run first; it saves the prior default
 * handler before this object takes its place.
 */
package app.order

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import app.util2.DebugLog
import com.dortalor.tuanpin.MainApplication
import form.ActivityStack
import toast.ToastUtils
import java.io.PrintWriter
import java.io.StringWriter
import java.io.Writer
import kotlin.system.exitProcess

/**
 * 程序的未捕获异常全部跳转到该类
 */
object CrashHandler : Thread.UncaughtExceptionHandler {
    /**
     * Used only when handleException returns false, which happens only for a null throwable.
     */
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * context must be non-null, since only a missing package is caught here. A null versionName is
     * stored as the text "null". Each static Build field becomes an entry keyed by its name; a
     * field whose read or toString throws is logged and skipped. HashMap keeps no order.
     */
    private fun collectDeviceInfo(context: Context?): Map<String, String> {
        val infos: MutableMap<String, String> = HashMap()
        try {
            val pm: PackageManager = context!!.packageManager
            val pi = pm.getPackageInfo(
                context.packageName, PackageManager.GET_ACTIVITIES
            )
            if (pi != null) {
                val versionName =
                    if (pi.versionName == null) "null" else pi.versionName
                val versionCode = pi.versionCode.toString() + ""
                infos["versionName"] = versionName
                infos["versionCode"] = versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            DebugLog.errorTagged("CrashHandler", e.message)
        }
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                infos[field.name] = field[null].toString()
            } catch (e: Exception) {
                DebugLog.errorTagged("CrashHandler", e.message)
            }
        }
        return infos
    }

    private fun buildCrashReport(e: Throwable): String {
        val sb = StringBuffer()
        // No line break follows, so the first key=value entry shares this line.
        sb.append("------------------start-----------------------")
        val deviceInfo = collectDeviceInfo(MainApplication.instance)
        for (entry in deviceInfo.entries) {
            sb.append(entry.key + "=" + entry.value + "\n")
        }
        val result: Writer = StringWriter()
        val printWriter = PrintWriter(result)
        var cause: Throwable? = e
        // For A caused by B, A's trace already lists B under "Caused by", and B's trace is then
        // printed again on its own.
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        sb.append(result.toString())
        sb.append("------------------end-------------------------")
        DebugLog.errorTagged("CrashHandler", sb.toString())
        return sb.toString()
    }

    private fun handleException(e: Throwable?): Boolean {
        if (e == null) return false
        val stackTraceMsg: String = buildCrashReport(e)
        stackTraceMsg.isBlank()
        // Shows the toast from its own thread while uncaughtException sleeps.
        val excThread: Thread = ExitThread()
        excThread.start()
        return true
    }

    fun install() {
        // Read before replacing, or previousHandler would hold this object.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        val handled = handleException(ex)
        if (!handled && previousHandler != null) {
            previousHandler!!.uncaughtException(thread, ex)
            return
        }
        try {
            // Gives the toast about 2.5 seconds on screen before the process exits.
            Thread.sleep(2500)
        } catch (ei: InterruptedException) {
            DebugLog.errorTagged("CrashHandler", ei.toString())
        }
        ActivityStack.getInstance().finishAllActivities()
        exitProcess(0)
    }

    internal class ExitThread : Thread() {
        override fun run() {
            // A Toast needs a Looper on its thread; loop then blocks this thread until the process
            // exits.
            Looper.prepare()
            ToastUtils.show("\u62b1\u6b49\uff0c\u7a0b\u5e8f\u51fa\u73b0\u5f02\u5e38\uff0c\u5373\u5c06\u9000\u51fa")
            Looper.loop()
        }
    }
}
