package com.dortalor.tuanpin.entity.enums

/**
 * 充值状态
 */
enum class RechargeStatus {
    // 待支付
    TO_BE_PAID,
    // 充值成功
    SUCCESS,
    // 充值失败
    FAIL
}
