/*
 * Holds one category's id, name and subcategory list, read from JSON.
 */
package com.dortalor.tuanpin.entity

import com.squareup.moshi.JsonClass

/**
 * Moshi generates this class's JSON adapter at build time.
 */
@JsonClass(generateAdapter = true)
data class ClassifyModel(
    val id: Int,
    val list: List<SubclassModel>,
    val name: String
)
