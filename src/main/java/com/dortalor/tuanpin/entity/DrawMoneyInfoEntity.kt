/*
 * Holds nullable withdrawal account details for three payout channels (Alipay, WeChat and bank),
 * with every field mutable.
 */
package com.dortalor.tuanpin.entity

data class DrawMoneyInfoEntity(
    var userAlipayIcon: String?,
    var userAlipayName: String?,
    var userAlipayAccount: String?,
    var userWechatAccount: String?,
    var userWechatIcon: String?,
    var userWechatName: String?,
    var userBankName: String?,
    var userBankAccount: String?,
    var userBankLocation: String?
)
