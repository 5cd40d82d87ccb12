/*
 * Moshi-adapted response holding a nullable message and a code defaulting to empty.
 */
package com.dortalor.tuanpin.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class ApiResult {
    var msg: String? = null
    var code = ""
}
