/*
 * Immutable model of one theme's details, with every field nullable. Times, counts and the lowest
 * price are kept as strings, while each nested good carries its two prices as Float.
 */
package com.dortalor.tuanpin.entity

data class SecKillThemeDetailEntity(
    val saId: String?,
    val saName: String?,
    val saStart: String?,
    val saEnd: String?,
    val saImage: String?,
    val saOrderNum: String?,
    val saOrderGoodsNum: String?,
    val saOrderUserNum: String?,
    val saLowPrice: String?,
    val saUsers: List<SaUser>?,
    val saGoods: List<SaGood>?
) {
    data class SaUser(
        val userId: String?,
        val userName: String?,
        val userIcon: String?
    ): PilePicEntity {
        /**
         * Returns userIcon as the picture URL, so each user can be passed wherever a PilePicEntity
         * is expected.
         */
        override fun getPicUrl(): String? {
            return userIcon
        }
    }

    data class SaGood(
        val sag_id: String?,
        val goodsId: String?,
        val gsId: String?,
        val goodsName: String?,
        val sagPrice: Float?,
        val bbPrice: Float?,
        val goodsIcon: String?
    )
}
