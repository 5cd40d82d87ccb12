/*
 * Gives each after-sale state an integer: the forward steps are 1 to 4, with failure at 0 and
 * cancellation at -1.
 */
package com.dortalor.tuanpin.entity.enums

/**
 * 售后
 */
enum class SaleAfterStatusEnum(val value: Int) {

    WAIT_AUDIT(1),

    WAIT_SEND_BACK(2),

    WAIT_REFUND(3),

    DONE(4),

    REFUND_FAIL(0),//退款失败、取消退款

    CANCELED(-1); //用户取消申诉

}
