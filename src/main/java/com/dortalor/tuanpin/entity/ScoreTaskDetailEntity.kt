/*
 * Carries nullable string counts of daily and completed tasks and reward amounts, plus an optional
 * list of per-task rows; it only holds values and computes nothing.
 */
package com.dortalor.tuanpin.entity

// 任务详细实体 积分管理-完成任务查看
data class ScoreTaskDetailEntity(
    // 今日完成任务
    val dayCompletedNum:String?,
    // 今日总共任务
    val dayTotalNum: String?,
    //总奖励额度
    val taskBalanceAmount: String?,
    //完成视频数量
    val taskCompletedAmount: String?,
    // 全部奖励额度
    val rewardAmount:String?,
    val userTaskSelectVOList:List<UserTaskSelectVOList>?){
    /**
     * One row per task: it links the ids of the task and the user and holds name, image, status
     * and finish time as unparsed nullable strings.
     */
    data class UserTaskSelectVOList(
        //任务用户详情Id
        val utdId: String?,
        //任务用户ID
        val utId: String?,
        //用户任务详情id(任务id)
        val ptdId: String?,
        val videoTaskName: String?,
        val imageUrl: String?,
        // 任务状态
        val status: String?,
        //完成时间
        val finishedTime: String?

    )

}
