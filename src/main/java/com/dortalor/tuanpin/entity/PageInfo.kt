/*
 * Carries list paging counts; Moshi generates its JSON adapter for this class.
 */
package com.dortalor.tuanpin.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageInfo(
    val totalSize: Int?,
    val totalPage: Int?,
    val page: Int?,
    val size: Int?
)
