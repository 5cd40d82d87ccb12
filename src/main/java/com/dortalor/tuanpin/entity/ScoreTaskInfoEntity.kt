package com.dortalor.tuanpin.entity

// 任务详细实体 积分管理-任务查看
data class ScoreTaskInfoEntity(
    // 积分数量
    val sumAmount:String?,
    // 已完成任务数量
    val taskNum:String?,
    // 未完成任务数量
    val ongoingTaskNum:String?
)
