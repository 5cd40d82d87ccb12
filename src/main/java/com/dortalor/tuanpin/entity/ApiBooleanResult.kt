/*
 * Moshi-adapted response with message, code and nullable Boolean data defaulting to false.
 */
package com.dortalor.tuanpin.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class ApiBooleanResult {
    var msg: String? = null
    var code = ""
    var data: Boolean? = false
}
