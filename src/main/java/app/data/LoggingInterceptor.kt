/*
 * Logs each HTTP exchange. It captures the request body as text, times chain.proceed, then reads
 * the response body from a buffered copy and writes the method, code, headers, URL, request body
 * and response text as one tagged entry. The response itself is returned to the caller unchanged.
 */
package app.data

import app.util2.DebugLog
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

class LoggingInterceptor : Interceptor {

    private val TAG = "HTTP-LOG"
    private val charset = Charset.forName("UTF-8")

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Writing the body into a separate Buffer gives its text without sending anything.
        // requestBody is null when the request has no body, as with a GET.
        val requestBody = request.body?.run {
            val requestBuffer = Buffer()
            this.writeTo(requestBuffer)
            val contentType = this.contentType()
            requestBuffer.readString(contentType?.charset(charset) ?: charset)
        }

        val startTime = System.nanoTime()
        val response = chain.proceed(request)
        val durationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime)

        val responseBody = response.body
        val source = responseBody!!.source()
        // Asks the source to buffer the entire body, so buffer holds all of it before it is
        // copied.
        source.request(Long.MAX_VALUE)
        val buffer = source.buffer

        val defaultCharset = charset
        // Shadows the charset field. It falls back to UTF-8 when the content type names no
        // charset, and it also stays UTF-8 when the named charset is unsupported, because the
        // catch leaves it unchanged.
        var charset: Charset? = defaultCharset
        val contentType = responseBody.contentType()
        if (contentType != null) {
            try {
                charset = contentType.charset(defaultCharset)
            } catch (e: UnsupportedCharsetException) {
                DebugLog.errorTagged(TAG, e.message)
            }
        }
        // read from a copy so the body stays readable for the caller
        val bufferClone = buffer.clone()
        val responseBodyString = bufferClone.readString(charset!!)


        val logBuilder = StringBuilder()
        logBuilder.append("===========================请求响应===========================")
            .append("\n")
            .append("method: ").append(request.method)
            .append("\n")
            .append("code:").append(response.code)
            .append("\n")
            .append("请求头：").append(request.headers)
            .append("\n")
            .append("请求url：").append(response.request.url)
            .append("\n")
            .append("请求参数：").append(requestBody)
            .append("\n")
            .append("Response: ").append(responseBodyString).append("\n")

        DebugLog.infoTagged(TAG, logBuilder.toString())
        return response
    }

}
