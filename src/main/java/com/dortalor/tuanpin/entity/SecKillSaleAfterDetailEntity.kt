/*
 * Immutable holder of seventeen nullable fields; amounts, counts and times are kept as strings,
 * while only oasType and oasStatus are nullable Ints.
 */
package com.dortalor.tuanpin.entity

data class SecKillSaleAfterDetailEntity(
    val oasId:String?,
    val oasType: Int?,
    val oasReason:String?,
    val oasRemark:String?,
    val oasTime: String?,
    val oasStatus: Int?,
    val imageUrl:String?,
    val goodsName:String?,
    val gsName: String?,
    val orderGoodsNum: String?,
    val goodsAmount: String?,
    val oasAuditingTime:String?,
    val oasRefundTime:String?,
    val oasCancelTime: String?,
    val oasAuditingRemark:String?,
    val oasMoney: String?,
    val oasPoint: String?
)
