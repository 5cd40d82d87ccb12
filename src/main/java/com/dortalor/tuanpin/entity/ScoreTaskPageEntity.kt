package com.dortalor.tuanpin.entity

// 任务实体（积分管理-任务栏）
data class ScoreTaskPageEntity(
    val ptId: String?,
    //任务ID
    val utId: String?,
    val taskPoint: String?,
    val pointTaskStatusEnum: String?,
    val taskTotalAmount: String?,
    val taskBalanceAmount: String?,
    val taskCompletedAmount: String?,
    val taskImageUrl: String?,
    // 按钮状态是否可点击
    val buttonEnabled:Boolean?
)
