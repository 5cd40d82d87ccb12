package com.dortalor.tuanpin.entity.enums

/**
 * 记录页
 */
enum class RecordPageTypeEnum {

    // 充值提现
    RECHARGE_DRAW,
    // 收支明细
    DETAIL
}
