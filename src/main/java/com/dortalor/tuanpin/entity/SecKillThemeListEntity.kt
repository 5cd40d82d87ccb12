/*
 * Pairs a topic id with its name, both nullable, so callers must handle missing values.
 */
package com.dortalor.tuanpin.entity

data class SecKillThemeListEntity(
    val topicId: String?,
    val topicName: String?
)
