/*
 * Same response envelope without paging; msg is a var, so callers can overwrite it after parsing.
 */
package com.dortalor.tuanpin.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ReqResult<T>(
    val code: String = "",
    var msg: String,
    val data: T?
)
