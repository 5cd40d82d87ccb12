/*
 * Holds one nullable listing record that pairs secKillTimes strings with a timeGoods list of
 * SecKillGoodsEntity items.
 */
package com.dortalor.tuanpin.entity

data class HomeSecKillListEntity(
        val saEnd: String?,
        val saId: String?,
        val saName: String?,
        val sasId: String?,
        val saInterval: Int?,
        val secKillTimes: List<String>?,
        val timeGoods: List<SecKillGoodsEntity>?,
        val topicId: String?
)
