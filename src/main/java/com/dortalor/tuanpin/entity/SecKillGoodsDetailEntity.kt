/*
 * Holds one flash-sale item's details: text fields, prices, and two nested lists of slide and
 * detail entries. Every field is nullable, so readers must handle missing values.
 */
package com.dortalor.tuanpin.entity

data class SecKillGoodsDetailEntity(
    val goodsIcon:String?,
    // 商品ID
    val goodsId:String?,
    // 商品名称
    val goodsName:String?,
    // 商品备注
    val goodsRemark:String?,
    // 原价
    val gsOriginPrice:String?,
    // 成功提示
    val sasSucDesc:String?,
    val sagTimes:String?,
    val saInterval:Int?,
    // 秒杀价格
    val sagPrice:Float?,
    val bbPrice:Float?,
    val goodsSs:List<GoodsSs>?,
    val goodsDt:List<GoodsDt>?
){
    /**
     * Each slide entry keeps its link, suffix and sequence as strings.
     */
    data class GoodsSs(
        val goodsSlideId:String?,
        //url
        val goodsSlideLink:String?,
        //后缀
        val goodsSlideSuff:String?,
        // 序列
        val goodsSlideSeq:String?,
    )

    /**
     * Detail entries mirror the slide entry's shape with their own ids.
     */
    data class GoodsDt(
            val goodsDetailId:String?,
            // url
            val goodsDetailLink:String?,
            // 后缀
            val goodsDetailSuff:String?,
            // 序列
            val goodsDetailSeq:String?
    )
}
