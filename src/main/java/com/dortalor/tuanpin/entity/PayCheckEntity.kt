/*
 * Holds one order's payment check result: payment type and value, status, and time paid.
 */
package com.dortalor.tuanpin.entity

data class PayCheckEntity(
    val paymentType: String?,          // 支付方式
    val paymentValue: String?,
    val paymentStatus: String?,        // 支付状态
    val paymentTime: String?,          // 支付时间
    val orderId: String?               // 订单id
)
