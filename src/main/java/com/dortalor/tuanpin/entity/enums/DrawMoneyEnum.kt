/*
 * Names three withdrawal channels: Alipay, WeChat and bank card.
 */
package com.dortalor.tuanpin.entity.enums

enum class DrawMoneyEnum {
    ALI_PAY,
    WECHAT,
    BANK
}
