package com.dortalor.tuanpin.entity.enums

/**
 * 验证核型
 */
enum class VerifyCodeGetEnum {
    // 注册
    REGISTER,
    // 登陆
    LOGIN,
    // 修改密码
    MOD_PASSWORD,
    // 修改支付密码
    MOD_PAID_PASSWORD,
    // 修改手机号
    MOD_TELEPHONE,
    // 修改银行卡
    MOD_BANK_CARD,
    // 修改微信提现
    MOD_WECHAT_WITHDRAW,
    // 修改支付宝提现
    MOD_ALIPAY_WITHDRAW,
    // 注销账号
    LOGOUT
}
