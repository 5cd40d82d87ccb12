package com.dortalor.tuanpin.entity

import java.io.Serializable

/**
 * 秒杀商品下的商品规格信息
 */
data class SecKillGoodsSpecMsgEntity(
    val sasId: String?,//秒杀活动时间段id
    val sagId: String?,//秒杀活动商品规格id
    val gsId: String?,//商品规格id
    val gsName: String?,//商品规格名称
    val gsIcon: String?,//商品规格图标
    val sagPrice: String?,//秒杀活动商品规格价格
    val sagStock: String?,//秒杀活动商品规格库存
    val bbPrice: Float?//拼贝抵价格
) : Serializable {
}
