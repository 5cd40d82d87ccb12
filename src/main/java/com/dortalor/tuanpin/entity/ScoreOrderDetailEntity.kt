/*
 * Holds the full detail of one order as an immutable Serializable data class, grouping the
 * address, payment and resell records as nested Serializable types. Every field is nullable, so
 * callers must handle absent values.
 */
package com.dortalor.tuanpin.entity

import java.io.Serializable

/**
 * Amounts use mixed types: orderTotal is Double and orderPoint is Float, but orderGoodsNum and all
 * times stay strings, unparsed. Data-class equality compares every field, nested records included.
 */
data class ScoreOrderDetailEntity(
    val orderId:String?,
    val userId:String?,
    val orderCode:String?,
    val orderType:String?,
    val orderTotal:Double?,
    val orderPoint:Float?,
    val orderGoodsNum:String?,
    val orderStatus:String?,
    val goodImage:String?,
    val goodsName:String?,
    val gsName:String?,
    val orderAddressVO: OrderAddressVO?,
    val orderResellDetailVO: OrderResellDetailVO?,
    val paymentVO: PaymentVO?,
    val createdTime:String?,
    val updatedTime:String?,
    val orderRemark: String?,
    val expressTime:String?,//配送时间
    val expNo:String?,
    val expCompanyName:String?
):Serializable {

    /**
     * 联系人信息
     */
    data class OrderAddressVO(
        val oaId:String?,
        val orderId:String?,
        val oaLabel: String?,
        val oaName: String?,
        val oaPhone:String?,
        val oaDistrict:String?,
        val oaDetail: String?
    ):Serializable

    /**
     * 支付信息
     */
    data class PaymentVO(
        val paymentType:String?,
        val paymentValue:String?,
        val paymentStatus:String?,
        val paymentTime:String?
    ):Serializable

    /**
     * Like its siblings, this record must stay Serializable, or serializing an outer order holding
     * a non-null instance throws NotSerializableException.
     */
    data class OrderResellDetailVO(
        val id:String?,
        val userId:String?,
        val orderId:String?,
        val resellAmount:String?,
        val discountType:String?,
        val auditStatus:String?,
        val expectTime:String?,
        val resellTime:String?,
        val createdTime:String?,
        val updatedTime:String?
    ):Serializable

}
