/*
 * Utility object querying the platform: the running process name, whether a package is installed,
 * and starting an ACTION_VIEW activity for a URL.
 */
package app.util2

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process

/**
 * The current process name, whether an app is installed, and opening a link in the app that
 * handles it.
 */
object AppInstallChecker {

    /** On API 28+ from Application; before that from the running processes, null if not listed. */
    fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()
        // runningAppProcesses can be null and no entry may match this pid; both cases give null.
        return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            // The returned info is unused; only whether the lookup throws NameNotFoundException
            // decides the answer.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Opens url with ACTION_VIEW in a new task. */
    fun openApp(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The flag lets a non-activity context, such as the Application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
