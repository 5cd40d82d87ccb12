/*
 * Routes values into two MMKV stores by ID: booleans go to "app_config", and strings and
 * parcelables go to "user_info". As a result, clearUserInfo erases strings and parcelables but
 * leaves the booleans.
 */
package app.util2

import android.os.Parcelable

import com.tencent.mmkv.MMKV

object KvStore {
    private fun getMMKV(mmapId: String): MMKV {
        // MMKV must be initialized before any call here reaches mmkvWithID.
        return MMKV.mmkvWithID(mmapId)
    }

    fun putString(key: String, value: String?) {
        getMMKV("user_info").encode(key, value)
    }

    fun clearUserInfo() {
        getMMKV("user_info").clearAll()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return getMMKV("app_config").decodeBool(key, defaultValue)
    }

    fun <T : Parcelable> getParcelable(key: String, clazz: Class<T>): T? {
        return getMMKV("user_info").decodeParcelable(key, clazz)
    }

    fun getString(key: String, defaultValue: String): String? {
        return getMMKV("user_info").decodeString(key, defaultValue)
    }

    fun getString(key: String): String? {
        // An absent key gives the empty string rather than null.
        return getMMKV("user_info").decodeString(key, "")
    }

    fun putBoolean(key: String, value: Boolean) {
        getMMKV("app_config").encode(key, value)
    }

    fun putParcelable(key: String, parcelable: Parcelable?) {
        getMMKV("user_info").encode(key, parcelable)
    }
}
