package com.dortalor.tuanpin.entity

/**
 * @Description:佣金明细
 */
data class CommissionListEntity(
    val mRecordType: Int?,
    val mRecordValue: String?,
    val mRecordTime: String?,
)
