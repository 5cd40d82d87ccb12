/*
 * Holds an order code, pay value and creation time, all kept as nullable strings.
 */
package com.dortalor.tuanpin.entity

data class NormalCommitEntity(
        val orderCode: String?,
        val payValue: String?,
        val createdTime: String?
)
