/*
 * Describes one payment choice: an icon given by URL or by localRes, plus a name and a type, all
 * nullable.
 */
package com.dortalor.tuanpin.entity

data class PayWayEntity(
    val paymentTypeIconUrl: String?,
    val localRes: Int?,
    val paymentTypeName: String?,
    val paymentType: String?
)
