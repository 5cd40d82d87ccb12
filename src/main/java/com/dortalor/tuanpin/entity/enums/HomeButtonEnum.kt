package com.dortalor.tuanpin.entity.enums

/**
 * 首页 跳转链接类型
 */
enum class HomeButtonEnum(val value: String) {
    // 热卖
    SELL_WELL("sell_well"),
    // 秒杀
    SEC_KILL("sec_kill"),
    // 嘿布隆
    HEY_GROUP("hey_group"),
    // 积分商城
    POINT_MALL("point_mall"),
    // 盲盒
    BLIND_BOX("blind_box"),
    // 超级秒杀
    SUP_SEC_KILL("sup_sec_kill")
}
