package com.dortalor.tuanpin.entity.enums

enum class NormalOrderStatus(val value: String) {

    /**
     * ALL has an empty value; the other five values also appear in HeyGroupOrderStatus.
     */
    ALL(""), // 全部

    WAIT_PAY("TO_BE_PAID"), // 待支付

    DONE("COMPLETED"), //已完成

    WAIT_SEND("TO_BE_TRANSPORT"), //待发货

    WAIT_RECEIVE("TO_BE_RECEIVED"), //待收货

    CLOSED("CANCEL"); //已关闭
}
