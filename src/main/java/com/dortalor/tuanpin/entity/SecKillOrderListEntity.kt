/*
 * Carries one order's details as nullable values, so any field may be absent. Every field is a
 * string except payStatus and oasStatus, which are integers.
 */
package com.dortalor.tuanpin.entity

data class SecKillOrderListEntity(
    val orderId: String?,
    val orderCode: String?,
    val orderGoodsNum: String?,
    val orderAmount: String?,
    val orderTotal: String?,
    val orderStatus: String?,
    val createdTime: String?,
    val orderGoodsName: String?,
    val orderGoodsIcon: String?,
    val orderGsName: String?,
    val orderGoodsPrice: String?,
    val orderWinTime: String?,
    val expNo: String?,
    val payStatus: Int?,
    val oasStatus: Int?,
    val expCompanyName: String?
)
