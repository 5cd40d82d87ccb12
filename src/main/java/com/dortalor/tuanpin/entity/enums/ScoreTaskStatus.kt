package com.dortalor.tuanpin.entity.enums

/**
 * 积分任务状态
 */
enum class ScoreTaskStatus(val value: String) {

    //待签收
    WAIT_GET("UNCLAIMED"),

    //待完成

    TO_DO("TO_DO"),

    //待领取

    ONGOING("ONGOING"),

    //已完成
    DONE("COMPLETED")


}
