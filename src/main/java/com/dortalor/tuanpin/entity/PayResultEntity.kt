package com.dortalor.tuanpin.entity

/**
 * orderType is a String here but an Int in NormalOrderListEntity, so convert it before comparing.
 */
data class PayResultEntity(
    val form: String?,    // form表单
    val orderId: String?,           //订单编号
    val paymentTime: String?,       // 支付时间
    val payPlatform: String?, // 支付方式
    val orderType: String?,       // 订单类型
)
