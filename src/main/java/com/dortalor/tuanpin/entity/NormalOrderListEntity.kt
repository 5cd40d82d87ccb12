/*
 * Holds one row of the normal order list: order identity, totals, points, goods summary, shipping
 * details and payment status. Every field is nullable, so an object can be built when data is
 * missing.
 */
package com.dortalor.tuanpin.entity

/**
 * Callers must null-check each field before use. orderTotal is a String while orderPoint is a
 * Float, so only the points value can go straight into arithmetic.
 */
data class NormalOrderListEntity(
    val orderId: String?,                    // 订单id（主键）
    val userId: String?,                    // 用户id
    val orderCode: String?,                    // 订单编号
    val orderType: Int ?,                    // 订单类型
    val orderTotal: String?,                    // 订单总额
    val orderPoint: Float?,                    // 订单积分
    val orderGoodsNum: Int?,                    // 订单项商品数量
    val orderStatus: String?,                    // 订单状态
    val goodImage: String?,                    // 商品图片
    val goodsName: String?,                    // 商品名称
    val gsName: String?,                    // 规格名称
    val createdTime: String?,                    // 下单时间
    val updatedTime: String?,                    // 更新时间
    val expNo: String?,                    // 快递单号
    val expCompanyName: String?,                    // 快递公司名称
    val paymentStatus: String?                    // 支付状态
)
