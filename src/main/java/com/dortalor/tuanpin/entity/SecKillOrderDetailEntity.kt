/*
 * Holds one seckill order's details as read-only values: ids, shipping address, payment, refund,
 * delivery, after-sale state and its goods list. Every field is nullable and both classes are
 * Serializable.
 */
package com.dortalor.tuanpin.entity

import java.io.Serializable

/**
 * Most values, amounts and times included, are strings; only orderBbPrice is a Float and the
 * after-sale flags are Booleans.
 */
data class SecKillOrderDetailEntity(
    val orderId:String?,
    val sessionId:String?,
    val oaLabel:String?,
    val oaName:String?,
    val oaPhone:String?,
    val oaDistrict:String?,
    val oaDetail:String?,
    val orderCode:String?,
    val orderPoint:String?,
    val createdTime:String?,
    val updatedTime:String?,
    val payStatus:String?,
    val payTime:String?,
    val payPlatform:String?,
    val orderRemark:String?,
    val associatedStatus:String?,
    val orderTotal:String?,
    val orderAmount:String?,
    val orderPostage:String?,
    val orderStatus:String?,
    val orderBbPrice:Float?,
    val refundValue:String?,
    val refundTime:String?,
    val expNo:String?,
    val expCompanyName:String?,
    val deliveryTime:String?,
    val orderWinTime:String?,
    val isApplyAfterSale:Boolean?,
    val allowAfterSale:Boolean?,
    val orderGoods: List<OrderGoods>?
): Serializable
{
    // One ordered item. It must stay Serializable so the outer class can serialize its orderGoods
    // list.
    data class OrderGoods(
        val orderGoodsId:String?,
        val goodsId:String?,
        val goodsIcon:String?,
        val goodsName:String?,
        val gsId:String?,
        val gsName:String?,
        val goodsOrg:String?,
        val orderGoodsNum:String?,
        val orderGoodsPrice:String?
    ):Serializable
}
