package com.dortalor.tuanpin.entity

/**
 * 普通商品列表商品
 */
data class NormalGoodsListEntity(
    val ngId: String?,                  //普通商品id
    val goodsId: String?,               //商品id
    val goodsMainImage: String?,        //商品小图片
    val goodsName: String?,             //普通商品名称
    val gsId: String?,                  //商品规格id
    val ngPrice: String?,                 //普通商品正常价格
    val ngPoint: String?,                 //商品赠送积分
    val ngStock: String?                    //商品库存量

)
