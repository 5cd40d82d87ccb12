/*
 * Records an order code, paid value and creation time, each a nullable string.
 */
package com.dortalor.tuanpin.entity

data class ScoreCommitEntity (
    val orderCode: String?,
    val payValue: String?,
    val createdTime: String?
)
