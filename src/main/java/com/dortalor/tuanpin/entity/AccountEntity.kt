package com.dortalor.tuanpin.entity

/**
 * 用户账户信息实体类
 */
data class AccountEntity(
    val userMoney: String?,
    val userMoneyFrozen: String?,
    val userPoint: String?,
    val pointDeductValue: Float?,
    val resultPoint: Float?
)
