package com.dortalor.tuanpin.entity.enums

//订单状态
enum class ScoreOrderStatus(val value: String) {

    /**
     * Same values as NormalOrderStatus, plus three resell states; ALL is empty.
     */
    ALL(""), // 全部

    WAIT_PAY("TO_BE_PAID"), // 待支付

    DONE("COMPLETED"), //已完成

    //待换卖
    TO_BE_RESELL("TO_BE_RESELL"),

    //换卖中
    RESELLING("RESELLING"),

    //已换卖
    RESOLD("RESOLD"),

    WAIT_SEND("TO_BE_TRANSPORT"), //待发货

    WAIT_RECEIVE("TO_BE_RECEIVED"), //待收货

    CLOSED("CANCEL"); //已关闭
}
