/*
 * Loads key/value settings from a config.properties file once, when the object is first used. It
 * serves an environment name and a base URL from those settings. setEnvironment writes the new
 * value into the in-memory Properties and rewrites the whole file, so later reads see it at once.
 */
package app.util2

import android.os.Build
import android.os.Environment

import app.util.MediaUtils

import com.dortalor.tuanpin.MainApplication

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.Properties

object EnvConfig {
    private val props = Properties()

    /**
     * Runs on first access. A missing file or a load error leaves props empty, so every getter
     * falls back to its defaults.
     */
    init {
        try {
            val file = getConfigFile()
            if (file != null && file.exists()) {
                val fis = FileInputStream(file)
                props.load(InputStreamReader(fis, "utf-8"))
                DebugLog.errorTagged("Debug", "properties=$props")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获得config.properties配置文件
     */
    private fun getConfigFile(): File? {
        val context = MainApplication.instance
        var parentFile: File? = null
        // With external storage mounted, the file sits at the storage root up to API 28, and in
        // the app's external DCIM directory after that. Otherwise it is in the cache directory. A
        // null directory makes this return null.
        if (MediaUtils.isExternalStorageMounted()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                parentFile = Environment.getExternalStorageDirectory()
            } else {
                parentFile = context.getExternalFilesDir(Environment.DIRECTORY_DCIM)
            }
        } else {
            parentFile = context.cacheDir
        }
        return parentFile?.let { File(it, "config.properties") }
    }

    /**
     * 保存 key 到配置文件
     */
    private fun saveProperty(key: String, value: String) {
        try {
            // If no file can be located, the whole block is skipped, and the property is not even
            // set in memory. createNewFile does nothing when the file already exists.
            getConfigFile()?.apply {
                createNewFile()
                val fos = FileOutputStream(this)
                props.setProperty(key, value)
                // store writes every property currently held, loaded ones included, so the saved
                // key is added and nothing is lost.
                props.store(fos, null)
                fos.flush()
                fos.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun getEnvironment(): String {
        // Gives "release" when the key is absent.
        return props.getProperty("key_environment", "release")
    }

    /**
     * A non-blank key_base_url is returned as it stands, in place of the environment's host.
     * Otherwise any unknown environment gets the same address as release.
     */
    fun getBaseUrl() = props.getProperty("key_base_url")?.takeIf { it.isNotBlank() } ?: when (getEnvironment()) {
        "uat" -> "http://192.168.0.202:8091"
        "pre_prod" -> "http://203.0.113.10:8091"
        "release" -> "https://backend.example"
        else -> "https://backend.example"
    }

    fun setEnvironment(environment: String) {
        saveProperty("key_environment", environment)
    }
}
