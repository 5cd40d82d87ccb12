package com.dortalor.tuanpin.entity

/**
 * @Description 盲盒记录
 */
data class BlindBoxRecordEntity(
    val orderCode: String?,
    val blindSlideShow: String?,
    val blindName: String?,
    val orderGoodsPrice: String?,
    val blindGrantStatus:String?
)
