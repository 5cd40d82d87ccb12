/*
 * Converts between JSON text and Kotlin objects with Moshi, covering single objects, lists, and
 * the ReqResult and ReqPagingResult envelopes wrapped around a payload class. Each Moshi-based
 * method builds its own Moshi instance with the Kotlin reflection adapter factory, so calls share
 * no state and can run in any order. Generic targets such as ReqResult<List<Foo>> are described to
 * Moshi through the nested ParameterizedTypeImpl. Every Moshi-based method reads or writes
 * leniently, logs any exception through Logger.exception and returns null instead of throwing.
 * Null input, and blank input when reading, returns null before Moshi is used; parseJsonToMap
 * instead uses org.json and lets its exception reach the caller.
 */
package com.dortalor.tuanpin.utils

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory as JsonAdapterFactory
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.dortalor.tuanpin.entity.ReqPagingResult
import com.dortalor.tuanpin.entity.ReqResult
import org.json.JSONException
import org.json.JSONObject
import toast.Logger
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object JsonParser {

    /**
     * The adapter is looked up for the exact class given. A failure leaves json null, so callers
     * get null both for a null object and for an error, and cannot tell the two apart.
     */
    fun <T> toJson(t: T?, clazz: Class<T>): String? {
        if (t == null) {
            return null
        }
        var json: String? = null
        try {
            val factory = JsonAdapterFactory()
            val moshi = Moshi.Builder().add(factory).build()
            val jsonAdapter: JsonAdapter<T> = moshi.adapter(clazz)
            json = jsonAdapter.lenient().toJson(t)

        } catch (e: Exception) {
            Logger.exception(e)
        }
        return json
    }

    fun <T> toJsonArray(t: List<T>?, clazz: Class<T>): String? {
        if (t == null) {
            return null
        }
        var json: String? = null
        try {
            val factory = JsonAdapterFactory()

            // Describes List<clazz> so Moshi picks its collection adapter; for example, clazz User
            // gives List<User>.
            val type: Type = ParameterizedTypeImpl(List::class.java, arrayOf<Type>(clazz))
            val moshi = Moshi.Builder().add(factory).build()
            val jsonAdapter: JsonAdapter<T> = moshi.adapter(type)
            json = jsonAdapter.lenient().toJson(t as T?)

        } catch (e: Exception) {
            Logger.exception(e)
        }
        return json
    }

    /**
     * Whitespace-only text is treated like null and returns null without reaching Moshi.
     */
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrBlank()) {
            return null
        }
        var t: T? = null
        try {
            val factory = JsonAdapterFactory()
            val moshi = Moshi.Builder().add(factory).build()
            val jsonAdapter: JsonAdapter<T> = moshi.adapter(clazz)
            // A malformed document or a field that does not match clazz throws here, is caught
            // below, and yields null.
            t = jsonAdapter.lenient().fromJson(json)
        } catch (e: Exception) {
            Logger.exception(e)
        }

        return t
    }

    fun <T> fromJsonArray(json: String?, clazz: Class<T>): List<T>? {
        if (json.isNullOrBlank()) {
            return null
        }
        var t: List<T>? = null
        try {
            // Same List<clazz> description as in toJsonArray, used here to read a top-level JSON
            // array.
            val type: Type = ParameterizedTypeImpl(List::class.java, arrayOf<Type>(clazz))
            val factory = JsonAdapterFactory()
            val moshi = Moshi.Builder().add(factory).build()
            val jsonAdapter: JsonAdapter<List<T>> = moshi.adapter(type)
            t = jsonAdapter.lenient().fromJson(json)
        } catch (e: Exception) {
            Logger.exception(e)
        }
        return t
    }

    /**
     * Reads a response envelope whose type argument is clazz; for example, DrawMoneyInfoEntity
     * yields ReqResult<DrawMoneyInfoEntity>, with the envelope's own fields defined by ReqResult.
     */
    fun <T> fromReqJson(json: String?, clazz: Class<T>): ReqResult<T>? {
        if (json.isNullOrBlank()) {
            return null
        }
        var t: ReqResult<T>? = null
        try {
            val type: Type = ParameterizedTypeImpl(ReqResult::class.java, arrayOf<Type>(clazz))
            val factory = JsonAdapterFactory()
            val moshi = Moshi.Builder().add(factory).build()
            val jsonAdapter: JsonAdapter<ReqResult<T>> = moshi.adapter(type)
            t = jsonAdapter.lenient().fromJson(json)
        } catch (e: Exception) {
            Logger.exception(e)
        }
        return t
    }

    fun <T> fromReqJsonArray(json: String?, clazz: Class<T>): ReqResult<List<T>>? {
        if (json.isNullOrBlank()) {
            return null
        }
        var t: ReqResult<List<T>>? = null
        try {
            // Nests one parameterized type in another, so for clazz Foo Moshi resolves
            // ReqResult<List<Foo>> and decodes the envelope's payload as a list.
            val type: Type = ParameterizedTypeImpl(
                ReqResult::class.java,
                arrayOf<Type>(ParameterizedTypeImpl(List::class.java, arrayOf<Type>(clazz)))
            )
            val factory = JsonAdapterFactory()
            val moshi = Moshi.Builder().add(factory).build()
            val jsonAdapter: JsonAdapter<ReqResult<List<T>>> = moshi.adapter(type)
            t = jsonAdapter.lenient().fromJson(json)
        } catch (e: Exception) {
            Logger.exception(e)
        }
        return t
    }

    fun <T> fromReqPagingJson(json: String?, clazz: Class<T>): ReqPagingResult<T>? {
        if (json.isNullOrBlank()) {
            return null
        }
        var t: ReqPagingResult<T>? = null
        try {
            // Same pattern as fromReqJson, but wraps clazz in the paging envelope ReqPagingResult.
            val type: Type = ParameterizedTypeImpl(ReqPagingResult::class.java, arrayOf<Type>(clazz))
            val factory = JsonAdapterFactory()
            val moshi = Moshi.Builder().add(factory).build()
            val jsonAdapter: JsonAdapter<ReqPagingResult<T>> = moshi.adapter(type)
            t = jsonAdapter.lenient().fromJson(json)
        } catch (e: Exception) {
            Logger.exception(e)

        }
        return t
    }

    fun <T> fromReqPagingJsonArray(json: String?, clazz: Class<T>): ReqPagingResult<List<T>>? {
        if (json.isNullOrBlank()) {
            return null
        }
        var t: ReqPagingResult<List<T>>? = null
        try {
            // Builds ReqPagingResult<List<clazz>>, the paging envelope whose payload is a list.
            val type: Type = ParameterizedTypeImpl(
                ReqPagingResult::class.java,
                arrayOf<Type>(ParameterizedTypeImpl(List::class.java, arrayOf<Type>(clazz)))
            )
            val factory = JsonAdapterFactory()
            val moshi = Moshi.Builder().add(factory).build()
            val jsonAdapter: JsonAdapter<ReqPagingResult<List<T>>> = moshi.adapter(type)
            t = jsonAdapter.lenient().fromJson(json)
        } catch (e: Exception) {
            Logger.exception(e)
        }
        return t
    }

    /**
     * Unlike the Moshi methods, nothing is caught here, so malformed text reaches the caller as
     * JSONException.
     */
    @Throws(JSONException::class)
    fun parseJsonToMap(jsonString: String?): Map<String, Any>? {
        val jsonObject = JSONObject(jsonString)
        val dataMap = HashMap<String, Any>()
        for (key in jsonObject.keys()) {
            // Only top-level keys are read, and each value is taken through getString instead of
            // being kept as its own JSON type.
            dataMap[key] = jsonObject.getString(key)
        }
        return dataMap
    }

    // Minimal ParameterizedType used to describe generic types for Moshi adapters
    class ParameterizedTypeImpl(
        private val raw: Class<*>,
        private val args: Array<Type>,
    ) : ParameterizedType {
        override fun getActualTypeArguments() = args

        override fun getRawType() = raw

        /**
         * A null owner marks the described type as not nested inside another type.
         */
        override fun getOwnerType(): Type? {
            return null
        }

    }
}
