package com.dortalor.tuanpin.entity

import o00000O.OooOO0O_2

/**
 * Unlike the other entities, every field here is non-null, so each value must be present on
 * construction.
 */
@OooOO0O_2(generateAdapter = true)
data class SubclassModel(
    val age: Int,
    val name: String,
    val outId: Int
)
