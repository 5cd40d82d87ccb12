/*
 * Carries one goods entry for a commit: its gsId, count and sequence, all as nullable strings.
 */
package com.dortalor.tuanpin.entity

data class SeckillCommitGoodsEntity(
    val gsId: String?,
    val orderGoodsNum: String?,
    val orderGoodsSeq: String?
)
