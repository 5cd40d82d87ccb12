/*
 * Carries a user's points total, which is null when absent.
 */
package com.dortalor.tuanpin.entity

data class ScoreNumEntity(
    val userPoint: Int?
)
