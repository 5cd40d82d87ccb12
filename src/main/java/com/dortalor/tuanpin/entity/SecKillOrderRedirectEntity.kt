/*
 * Carries nullable seckill activity, time slot, goods and time strings together as one value.
 */
package com.dortalor.tuanpin.entity

data class SecKillOrderRedirectEntity(
        val saId: String?,//秒杀活动ID
        val saInterval: String?,//秒杀活动时间段
        val goodsId: String?,//秒杀商品ID
        val recentTime:String?//当前时间
)
