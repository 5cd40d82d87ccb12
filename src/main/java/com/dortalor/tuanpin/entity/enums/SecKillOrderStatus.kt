package com.dortalor.tuanpin.entity.enums

/**
 * Codes are numeric strings, not in declaration order: 0, -2, -1, 99, 98 follow 1–7.
 */
enum class SecKillOrderStatus(val value: String?) {

//     待支付
    WAIT_PAY("1"),

//     待开团
    WAIT_OPEN("2"),

//     待发货
    WAIT_SEND("3"),

//     待收货
    WAIT_RECEIVE("4"),

//     待评价
    WAIT_EVALUATE("5"),

//     已完成
    DONE("6"),

//     关闭
    CLOSED_PAY("7"),

    FAIL_REFUND("0"),

//    超级秒杀待退款
    SECKILL_FAIL_WAIT_REFUND("-2"),

//    关闭
    CLOSED_UN_PAY("-1"),

    AFTER_SALE("99"),

    BATCH_AFTER_SALE("98"),

//     全部
    ALL("")


}
