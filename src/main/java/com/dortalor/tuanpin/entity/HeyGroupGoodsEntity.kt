/*
 * Groups a heyId, name and price with two nullable lists of URL strings.
 */
package com.dortalor.tuanpin.entity

data class HeyGroupGoodsEntity (
    val heyId: String?,
    val goodsUrl: List<String>?,
    val heyName: String?,
    val heyPrice: String?,
    val detailUrl:List<String>?
)
