/*
 * Carries an order code, pay value and creation time, all nullable strings.
 */
package com.dortalor.tuanpin.entity

data class HeyGroupCommitEntity(
    val orderCode: String?,
    val payValue: String?,
    val createdTime: String?
)
