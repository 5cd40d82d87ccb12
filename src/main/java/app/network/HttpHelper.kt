/*
 * Sends JSON and query requests through one shared OkHttp client and returns the raw Response.
 * Each method first builds the URL, then passes a Request.Builder through addHeaders for the
 * shared default headers and the session token. It then runs the blocking execute() through
 * runScoped with the io dispatcher. The caller owns each returned Response and must close it.
 */
package app.network

import app.coroutine.DispatcherProvider
import app.coroutine.runScoped
import app.data.HttpClientHolder
import app.session.UserSession
import com.dortalor.tuanpin.utils.JsonParser
import java.util.HashMap
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

object HttpHelper {
    private val jsonMediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()

    /**
     * Copies every default header, then adds Authorization with the session token, or an empty
     * value when no token is set.
     */
    private fun addHeaders(builder: Request.Builder, body: String): Request.Builder {
        val headers = HttpClientHolder.defaultHeaders
        for (k in headers.keys) {
            builder.addHeader(k, headers.getValue(k))
        }
        builder.addHeader("Authorization", UserSession.token ?: "")
        return builder
    }

    suspend fun postJson(url: String, body: Map<String, Any?>?): Response = runScoped(DispatcherProvider.io()) {
        // A null body is sent as an empty JSON object, {}.
        val debug = body ?: HashMap()
        val json = JsonParser.toJson(debug, Map::class.java)
        val requestBody = RequestBody.create(jsonMediaType, json.toString())
        val request = addHeaders(Request.Builder(), json.toString())
                .url(url)
                .post(requestBody)
                .build()
        // execute() blocks until the response headers arrive and throws IOException on network
        // failure; non-2xx status codes still come back as a normal Response.
        HttpClientHolder.getClient().newCall(request).execute()
    }

    /**
     * The same body as postJson: values keep their JSON escapes, so quotes, backslashes and line
     * breaks arrive as typed; Base64 images come without line breaks from BitmapEncoder.
     */
    suspend fun postEscapedJson(url: String, body: Map<String, Any?>?): Response = postJson(url, body)

    suspend fun deleteJson(url: String, body: Map<String, String>?, paths: List<String>? = null): Response = runScoped(DispatcherProvider.io()) {
        val debug = body ?: HashMap()
        // The url must parse as an absolute http or https URL; otherwise httpUrl is null and
        // the build below throws.
        val httpUrl = url.toHttpUrlOrNull()?.newBuilder()
        paths?.forEach {
            httpUrl?.addPathSegment(it)
        }
        // Unlike postJson and putJson, the body is serialized with JSONObject instead of
        // JsonParser.
        val jsonObject = JSONObject(debug)
        val requestBody = RequestBody.create(jsonMediaType, jsonObject.toString())
        val request = addHeaders(Request.Builder(), jsonObject.toString())
                .url(httpUrl!!.build())
                .delete(requestBody)
                .build()
        HttpClientHolder.getClient().newCall(request).execute()
    }

    suspend fun getPath(url: String, paths: List<String>? = null): Response = runScoped(DispatcherProvider.io()) {
        // An unparsable url leaves httpUrl null, so the !! below throws NullPointerException.
        val httpUrl = url.toHttpUrlOrNull()?.newBuilder()
        paths?.forEach {
            httpUrl?.addPathSegment(it)
        }
        val request = addHeaders(Request.Builder(), "")
                .url(httpUrl!!.build())
                .get()
                .build()
        HttpClientHolder.getClient().newCall(request).execute()
    }

    suspend fun getQuery(url: String, params: Map<String, String>?): Response = runScoped(DispatcherProvider.io()) {
        val httpUrl = url.toHttpUrlOrNull()?.newBuilder()
        // Each pair is added as an encoded query parameter after any query already in url; a null
        // map adds nothing.
        params?.forEach {
            httpUrl?.addQueryParameter(it.key, it.value)
        }
        val request = addHeaders(Request.Builder(), "")
                .url(httpUrl!!.build())
                .get()
                .build()
        HttpClientHolder.getClient().newCall(request).execute()
    }

    suspend fun putJson(url: String, body: Map<String, Any?>?, paths: List<String>? = null): Response = runScoped(DispatcherProvider.io()) {
        // As in postJson, a null body is sent as {}, and the path segments are appended as in
        // deleteJson.
        val debug = body ?: HashMap()
        val httpUrl = url.toHttpUrlOrNull()?.newBuilder()
        paths?.forEach {
            httpUrl?.addPathSegment(it)
        }

        val json = JsonParser.toJson(debug, Map::class.java).toString()
        val requestBody = RequestBody.create(jsonMediaType, json)
        val request = addHeaders(Request.Builder(), json)
                .url(httpUrl!!.build())
                .put(requestBody)
                .build()
        HttpClientHolder.getClient().newCall(request).execute()
    }

}
