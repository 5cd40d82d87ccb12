/*
 * Holds the nullable string fields of a WeChat payment request; `package` needs backquotes because
 * it is a Kotlin keyword.
 */
package com.dortalor.tuanpin.entity

data class WechatPayInfo(
        val appid: String?,
        val partnerid: String?,
        val prepayid: String?,
        val orderNo: String?,
        val noncestr: String?,
        val timestamp: String?,
        val `package`: String?,
        val sign: String?
)
