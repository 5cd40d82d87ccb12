/*
 * Holds the full detail of one order, with the shipping address, resale record and payment record
 * nested as optional sub-objects. Every field is nullable, so a missing value arrives as null
 * rather than stopping construction. The outer class and all three nested classes implement
 * Serializable, so the whole object tree can be serialized together; a nested type without it
 * would make serializing a filled-in order fail at runtime.
 */
package com.dortalor.tuanpin.entity

import java.io.Serializable

/**
 * Amounts and counts such as orderTotal and orderGoodsNum are strings and must be parsed before
 * arithmetic; orderPoint is the only numeric field, a nullable Float. Generated equals compares
 * every field, nested objects included.
 */
data class NormalOrderDetailEntity(val orderId: String?,//订单ID
                                   val userId: String?,//用户ID
                                   val orderCode: String?,//订单编号
                                   val orderType: String?,//商品类型
                                   val orderTotal: String?,//订单金额
                                   val orderPoint: Float?,//矿石折算
                                   val orderGoodsNum: String?,//商品购买数量
                                   val orderStatus: String?,//订单状态
                                   val goodImage: String?,//商品图片
                                   val goodsName: String?,//商品名称
                                   val gsName: String?,//规格名称
                                   val orderAddressVO: OrderAddressVO?,//收货地址
                                   val orderResellDetailVO: OrderResellDetailVO?,//重销信息
                                   val paymentVO: PaymentVO?,//支付信息
                                   val createdTime: String?,//下单时间
                                   val updatedTime: String?,//成交时间
                                   val orderRemark: String?,//商品备注
                                   val expressTime: String?,//发货时间
                                   val expNo: String?,//快递单号
                                   val expCompanyName: String?//物流公司
) :Serializable
{
    // orderId repeats the outer order's ID, and nothing here makes the two values agree.
    data class OrderAddressVO(val oaId: String?,//收货地址ID
                              val orderId: String?,//订单ID
                              val oaLabel: String?,//地址标签
                              val oaName: String?,//收货人姓名
                              val oaPhone: String?,//收货人手机号
                              val oaDistrict: String?,//所在省/市/区（街道）
                              val oaDetail: String?//详细地址
    ) :Serializable
    // paymentValue is a string kept apart from orderTotal, with no check that the two match.
    data class PaymentVO(val paymentType: String?,//支付类型
                         val paymentValue: String?,//支付金额
                         val paymentStatus: String?,//支付状态
                         val paymentTime: String?//支付时间
    ):Serializable
    // Status and type fields are plain strings, not enums, so any value is stored as given.
    data class OrderResellDetailVO(val id: String?,//重销票卷ID
                                   val userId: String?,//用户ID
                                   val orderId: String?,//订单ID
                                   val resellAmount: String?,//重销金额
                                   val discountType: String?,//折算类型
                                   val auditStatus: String?,//审核状态
                                   val expectTime: String?,//预计到账时间
                                   val resellTime:String?,//重销时间
                                   val createdTime: String?,//添加时间
                                   val updatedTime: String?//更新时间
    ):Serializable
}
