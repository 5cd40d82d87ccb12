/*
 * Fixed values that other code reads, for example the WeChat entry screens, which pass
 * getWechatAppId to WXAPIFactory.
 */
package config

/**
 * Build settings of the app: version 1.0.0, code 1 (as in the manifest), not a debug build. The
 * Bugly and WeChat ids are not known, so they are empty.
 */
object AppConfig {
    fun isDebug(): Boolean = false

    fun getVersionName(): String = "1.0.0"

    fun getVersionCode(): Int = 1

    fun getBuglyAppId(): String = ""

    fun getWechatAppId(): String = ""

    fun getWechatAppSecret(): String = ""
}
