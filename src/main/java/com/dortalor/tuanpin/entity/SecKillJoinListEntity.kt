/*
 * Models a join list as a nullable order count plus nullable join records. Each record can serve
 * as a picture source for PilePicEntity consumers.
 */
package com.dortalor.tuanpin.entity

import java.io.Serializable

data class SecKillJoinListEntity(
    val orderNum: Int?,
    val list: List<SecKillJoinDataEntity>?
) {
    data class SecKillJoinDataEntity(
        val orderId: String?,
        val createdTime: String?,
        val userId: String?,
        val userName: String?,
        val userIcon: String?,
        val actId: String?,
        val saEnd: String?,
        val goodsId: String?,
        val goodsIcon: String?,
        val orderGoodsPrice: String?
    ) : Serializable, PilePicEntity {
        /**
         * Returns the joining user's icon, not goodsIcon, as the picture URL, so the result is
         * null whenever userIcon is null.
         */
        override fun getPicUrl(): String? {
            return userIcon
        }
    }
}
