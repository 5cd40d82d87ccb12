package com.dortalor.tuanpin.entity

/**
1	    "pgId": "108",	String	, 团票盲盒产品ID
2	    "goodsId": "sc1695741356981313536",	String	, 团票盲盒产品编号
3	    "goodsMainImage": [""],	Array[String]	, 商品主图,
4	    "goodsName": "测试11",	String	, 团票盲盒产品名称,
5	    "gsId": "1",	String	, 规格ID,
6	    "gsName": ""	String	, 规格名称
7	    "pgPrice": 12,	Decimal	, 团票盲盒产品价格
8	    "pgPoint": 234,	Int	, 团票盲盒积分
9	    "pgStock": 88,	Int	, 团票盲盒库存
10	    "pgStatus": 1	Int	, 兑换状态(1代表开启，0代表关闭兑换)
11 "images":[""]  //内容图片(集合)
*/
data class ScoreGoodsDetailEntity(
    val pgId: String?,
    val goodsId: String?,
    val goodsMainImage: List<String?>?,
    val goodsName: String?,
    val gsId: String?,
    val gsName: String?,
    val pgPrice: Double?,
    val pgPoint: Float?,
    val pgStock: Int?,
    val pgStatus: Int?,
    val images : List<String?>?
)
