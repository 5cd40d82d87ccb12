/*
 * Pairs an order type with its count and turnover, all as nullable strings.
 */
package com.dortalor.tuanpin.entity

data class SpreadOrderStatEntity(
    val orderType: String?,
    val orderCount: String?,
    val turnover: String?
)
