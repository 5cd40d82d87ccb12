/*
 * Carries yesterday and cumulative earnings as nullable strings, not numbers.
 */
package com.dortalor.tuanpin.entity

data class EarningsInfoEntity (
    val yesterdayEarnings: String?,
    val cumulativeEarnings: String?
)
