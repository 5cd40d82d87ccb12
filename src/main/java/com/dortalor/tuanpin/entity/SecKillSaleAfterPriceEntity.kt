/*
 * Moshi generates a JSON adapter for this mutable pair of nullable strings.
 */
package com.dortalor.tuanpin.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SecKillSaleAfterPriceEntity(
    var point: String?,
    var price: String?
)
