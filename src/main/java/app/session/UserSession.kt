/*
 * Keeps the user's token, profile and search history in KvStore under fixed keys. Each property
 * read or write calls KvStore directly.
 */
package app.session

import app.util2.CommonUtils
import app.util2.KvStore
import com.dortalor.tuanpin.entity.UserEntity
import com.dortalor.tuanpin.utils.JsonParser

object UserSession {

    var token: String?
        get() = KvStore.getString("key_user_token", "")
        set(value) {
            KvStore.putString("key_user_token", value)
        }

    var user: UserEntity?
        get() = KvStore.getParcelable("key_user_class", UserEntity::class.java)
        set(value) {
            KvStore.putParcelable("key_user_class", value)
        }

    val userName
        get() = user?.userName ?: CommonUtils.maskPhone(user?.userPhone)

    fun clear() {
        KvStore.clearUserInfo()
    }

    fun getSearchHistory() = KvStore.getString("key_search_record").let {
        // The history is stored as one JSON array string of search terms.
        JsonParser.fromJsonArray(it, String::class.java)
    }

    fun setSearchHistory(list: List<String>) =
        KvStore.putString("key_search_record", JsonParser.toJsonArray(list, String::class.java))

}
