package com.dortalor.tuanpin.entity

/**
 * Every field is nullable, so consumers must handle any of them being absent. Amounts and postage
 * arrive as strings and need parsing before any arithmetic. Order status is a string while payment
 * status is an Int.
 */
data class HeyGroupOrderListEntity(val orderId: String?, // string 订单id
                                   val orderCode: String?, // string 订单编号
                                   val actId: String?, // string 活动id
                                   val orderTotal: String?, // string 合计
                                   val orderAmount: String?, // string 应付金额
                                   val orderPoint: String?, // string 应付赠送
                                   val orderPostage: String?, // string 运费
                                   val orderStatus: String?, // 订单状态
                                   val goodImage: String?, // string 商品图
                                   val heyName: String?, // string 拼好货商品名称
                                   val refund: Boolean?, // 是否可退款
                                   val createdTime: String?, // 创建时间
                                   val expNo: String?, // 快递编号
                                   val expCompanyName: String?, // 物流公司
                                   val paymentStatus: Int? // 付款状态
)
