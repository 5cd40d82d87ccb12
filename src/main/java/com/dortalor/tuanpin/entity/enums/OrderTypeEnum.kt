package com.dortalor.tuanpin.entity.enums

/**
 * 订单类型
 */
enum class OrderTypeEnum {
    // 普通
    ORDINARY,
    // 嘿布隆
    HEY_GROUP,
    // 积分商城
    POINT_MALL,
    // 秒杀
    SEC_KILL
}
