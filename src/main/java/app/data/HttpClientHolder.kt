/*
 * Supplies the OkHttpClient for API calls, with 30-second connect, read and write timeouts and a
 * TokenAuthenticator, plus a map of default header values.
 */
package app.data

import android.os.Build
import config.AppConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object HttpClientHolder {

    private var client: OkHttpClient? = null

    fun getClient() :OkHttpClient {
        // Falls back to createClient whenever client is null.
        return client ?: createClient()
    }

    val defaultHeaders = mutableMapOf(
        Pair("client", ""),
        Pair("version", AppConfig.getVersionName()),
        Pair("reqSource", "App"),
        Pair("mobile_type", Build.MODEL)
    )

    private fun createClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .authenticator(TokenAuthenticator())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .apply {
                if (AppConfig.isDebug()) {
                    // Request and response logging is added only when AppConfig reports a debug
                    // build.
                    addInterceptor(LoggingInterceptor())
                }
            }
            .build()
    }
}
