/*
 * Pairs a heyId and imageUrl with the nullable integers seq and heySlideStatus.
 */
package com.dortalor.tuanpin.entity

data class HeyGroupEntity (
    val heyId: String?,
    val imageUrl: String?,
    val seq: Int?,
    val heySlideStatus: Int?
)
