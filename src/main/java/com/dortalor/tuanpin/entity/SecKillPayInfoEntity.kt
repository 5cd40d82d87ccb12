package com.dortalor.tuanpin.entity

/**
 * @description 秒杀 支付
 */
data class SecKillPayInfoEntity(
        //付款编号
        val paymentId: String?,
        //付款类型
        val paymentType: String?,

        //付款金额
        val paymentValue: String?,
        //支付状态
        val paymentStatus: String?,
        //付款时间
        val paymentTime: String?

)
