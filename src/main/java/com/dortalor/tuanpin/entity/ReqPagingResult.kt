/*
 * Wraps a paged response as code, message, nullable data and page info; Moshi generates the
 * adapter, and code falls back to empty when missing.
 */
package com.dortalor.tuanpin.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ReqPagingResult<T>(
    val code: String = "",
    val msg: String,
    val data: T?,
    val pageInfo: PageInfo?
)
