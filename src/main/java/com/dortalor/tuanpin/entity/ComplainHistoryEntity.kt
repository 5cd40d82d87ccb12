package com.dortalor.tuanpin.entity

/**
 * @Description:投诉历史
 */
data class ComplainHistoryEntity(
    val userFeedbackId: String?,
    val userName: String?,
    val userIcon: String?,
    val realName: String?,
    val contactWay: String?,
    val content: String?,
    val contentIcon: String?,
    val replyStatus: Int?,
    val replyContent: String?,
    val createdTime: String?,
    val updatedTime: String?,
)
