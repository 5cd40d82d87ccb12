/*
 * Stateless helpers for the clipboard, masking and validating phone numbers, checking passwords,
 * opening an APK installer and reading connectivity. Each call stands alone and needs only the
 * Context or Activity it is passed.
 */
package app.util2

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import java.io.File

object CommonUtils {

    fun copyToClipboard(context: Context, text: String?) {
        // A missing clipboard service gives null here, and the copy is then skipped without error.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(null, text)
        clipboard?.setPrimaryClip(clip)
    }

    /**
     * Only strings that pass isPhoneNumber are masked: "13812345678" becomes "138****5678".
     * Anything else, or any exception, gives null.
     */
    fun maskPhone(phone: String?): String? {
        return try {
            if (isPhoneNumber(phone)) {
                phone?.substring(0, 3) + "****" + phone?.substring(7)
            } else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * On API 24 and later, a content URI comes from FileProvider under the authority packageName +
     * ".provider", and read and write grants are set. getUriForFile throws if the path is outside
     * the provider's configured roots. Below 24, a file URI is used with FLAG_ACTIVITY_NEW_TASK.
     */
    fun installApk(activity: Activity, apkPath: String) {
        val intent = Intent()
        intent.setAction("android.intent.action.VIEW")
        val uri: Uri
        if (Build.VERSION.SDK_INT >= 24) {
            // setFlags replaces all flags, so this branch carries no FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            uri = FileProvider.getUriForFile(
                activity,
                activity.applicationContext.packageName + ".provider",
                File(apkPath)
            )
        } else {
            uri = Uri.fromFile(File(apkPath))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        activity.startActivity(intent)
    }

    fun isPhoneNumber(content: String?): Boolean {
        if (content.isNullOrBlank()) return false
        // 使用正则表达式
        return if (content.length == 11) {
            // The value must be exactly 11 characters: a leading 1 and then ten digits.
            val regex = "[1]\\d{10}"
            Regex(regex).matches(content)
        } else false
    }

    fun isValidPassword(password: String?): Boolean {
        if (password.isNullOrBlank()) return false
        // 密码必须是6-12个字符，包含英文字母、数字
        val regex = "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{6,12}\$"
        return Regex(regex).matches(password)
    }

    fun isNetworkConnected(context: Context): Boolean {
        val mConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // This is null when there is no active network, and the method then returns false.
        val mNetworkInfo = mConnectivityManager.activeNetworkInfo
        return mNetworkInfo?.isConnected ?: false
    }
}
