/*
 * A participating user's icon serves as the picture URL for PilePicEntity consumers.
 */
package com.dortalor.tuanpin.entity

/**
 * 参与秒杀商品的用户信息
 */
data class SecKillGoodsJoinEntity(
    val userName: String?,
    val userPhone: String?,
    val userIcon: String?
):PilePicEntity {

    override fun getPicUrl(): String? {
        return userIcon
    }

}
