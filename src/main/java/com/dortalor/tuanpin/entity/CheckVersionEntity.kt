package com.dortalor.tuanpin.entity

/**
 * @Description:升级版本数据
 */
data class CheckVersionEntity(
    val appVersion: String?,
    val isMandatoryUpdate: Boolean?,
    val appNote: String?,
    val appUrl: String?,
    val appVersionNumber: Int?,
)
