package com.dortalor.tuanpin.entity

/**
 * @description 重新支付
 */
data class SecKillRePayInfoEntity(
        //充值编号
        val mRecordId: String?,
        //充值类型
        val mChangeType: String?,
        //充值值
        val mRecordValue: String?,
        //充值时间
        val mRecordTime: String?,
        //充值前值
        val mRecordBefore: String?,
        //充值后值
        val mRecordAfter: String?

)
