/*
 * Immutable advert record in which every field is nullable, including the Long config id.
 */
package com.dortalor.tuanpin.entity

data class AdvertEntity(
    val advConfigId: Long?,
    val advDescription: String?,
    val advIconUrl: String?,
    val advJumpUrl: String?,
    val advPopUpTime: String?,
    val advShowType: String?,
    val advStatus: String?,
    val advTitle: String?
)
