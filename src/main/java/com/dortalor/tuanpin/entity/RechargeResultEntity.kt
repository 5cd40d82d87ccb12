/*
 * Holds one recharge record entirely as nullable strings, so the value and both timestamps must be
 * parsed before any arithmetic or comparison.
 */
package com.dortalor.tuanpin.entity

data class RechargeResultEntity(
    val rechargeId: String?,
    val rechargeNo: String?,
    val tradeNo: String?,
    val rechargeOrigin: String?,
    val rechargeWay: String?,
    val rechargeValue: String?,
    val rechargeStatus: String?,
    val createdTime: String?,
    val updatedTime: String?
)
