/*
 * Holds one score order as an immutable data class; every field is nullable, so readers must
 * handle absent values such as orderStatus or expNo.
 */
package com.dortalor.tuanpin.entity

data class ScoreOrderListEntity(
    val orderId: String?,
    val userId: String?,
    val orderCode: String?,
    val orderType: Int?,
    val orderTotal: Double?,
    val orderPoint: Float?,
    val orderGoodsNum: Int?,
    val orderStatus: String?,
    val goodImage: String?,
    val goodsName: String?,
    val gsName: String?,
    val createdTime: String?,
    val updatedTime:String?,
    val expNo: String?,
    val expCompanyName: String?,
    val paymentStatus:String?
)
