/*
 * Holds non-null age, name and outId, with a JSON adapter generated by Moshi.
 */
package com.dortalor.tuanpin.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubclassModel(
    val age: Int,
    val name: String,
    val outId: Int
)
