package com.dortalor.tuanpin.entity.enums

/**
 * Names differ from their values, so use value, not name, for status codes.
 */
enum class HeyGroupOrderStatus(val value: String) {

    ALL(""), // 全部

    WAIT_PAY("TO_BE_PAID"), // 待支付

    FAIL_GROUP("MISS_2_REFUND"), //已失败

    LOSS_GROUP("FLOW_GROUP"), //已流转

    DONE("COMPLETED"), //已完成

    WAIT_SEND("TO_BE_TRANSPORT"), //待发货

    WAIT_OPEN("TO_BE_OPEN"), //待开团

    WAIT_RECEIVE("TO_BE_RECEIVED"), //待收货

    CLOSED("CANCEL"); //已关闭
}
