package com.dortalor.tuanpin.entity.enums

/**
 * 支付方式
 */
enum class PayWayEnum {
    // 支付宝
    SAND_ALI_PAY_H5,
    // 微信
    SAND_WX_LITE,
    // 银行卡
    SAND_BANK_PAY,
    // 微信app唤起
    WX_APP_PAY,
    // 余额支付
    BALANCE,
    // 积分支付
    SCORE
}
