/*
 * Describes one order by code, total and times, all as nullable strings.
 */
package com.dortalor.tuanpin.entity

data class SpreadOrderListEntity(
    val orderCode: String?,
    val orderTotal: String?,
    val orderCreatedTime: String?,
    val earningTime: String?
)
