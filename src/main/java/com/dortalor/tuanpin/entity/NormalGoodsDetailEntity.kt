package com.dortalor.tuanpin.entity

import java.io.Serializable

/**
 * 普通商品详情商品
 */
data class NormalGoodsDetailEntity(
    val ngId: String?,                  //普通商品id
    val goodsId: String?,               //商品id
    val goodsMainImage: List<String>?,   //商品小图片
    val goodsName: String?,             //普通商品名称
    val gsId: String?,                  //商品规格id
    val gsName: String?,                //商品规格名称
    val ngPrice: String?,                 //普通商品正常价格
    val sucPoint: String?,              //商品价格
    val ngStock: Int?,                    //商品数量
    val pgStatus: Int?,                  //商品状态
    val images: List<String>?

) : Serializable
