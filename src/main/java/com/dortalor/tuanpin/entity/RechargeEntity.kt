/*
 * Pairs a recharge's payment form with its recharge number; either may be null.
 */
package com.dortalor.tuanpin.entity

data class RechargeEntity (
    val form: String?, //付款form
    val rechargeNo: String? //充值单编号
)
