/*
 * Holds three nullable Double amounts, so callers must handle null before doing arithmetic.
 */
package com.dortalor.tuanpin.entity

data class MineAccountEntity(
        val cumulativeEarnings: Double?,
        val cumulativeDrawings: Double?,
        val userMoney: Double?
)
