package com.dortalor.tuanpin.entity.enums

/**
 * 账户
 */
enum class MoneyChangeTypeEnum {

    // 收入
    INCOME,
    // 支出
    EXPENDITURE
}
