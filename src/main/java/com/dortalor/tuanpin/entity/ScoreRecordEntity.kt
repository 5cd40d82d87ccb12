/*
 * Holds one score record entry; all four fields are nullable.
 */
package com.dortalor.tuanpin.entity

data class ScoreRecordEntity(
    val pRecordId: String?,
    val pRecordType: String?,
    val pRecordValue: Int?,
    val pRecordTime: String?)
