package com.dortalor.tuanpin.entity

//订单详情
data class HeyGroupOrderDetailEntity(val orderId:String?, val orderCode:String?,
                          val createdTime:String?,//创建时间
                          val orderStatus:String?,
                          val orderRemark:String?,//备注
                          val orderPostage:String?,//运费
                          val orderAmount:String?,//订单金额
                          val orderTotal:String?,//总要付（订单金额减去已使用的积分）
                          val orderPoint:String?,//已使用积分
                          val goodUrl:String?,
                          val heyName:String?,//商品名
                          val heyPrice:String?,//商品价格
                          val oaLabel:String?,
                          val oaName:String?,
                          val oaPhone:String?,
                          val oaDistrict:String?,//地区
                          val oaDetail:String?,//商品详细地址
                          val paymentValue:String?,
                          val paymentType:String?,//付款方式
                          val paymentStatus:Int?,
                          val paymentTime:String?,//付款时间
                          val expressTime:String?,//发货时间
                          val refundTime: String?,
                          val expNo:String?,//物流单号
                          val expCompanyName:String?//物流公司
)
