/*
 * Carries sign-in state in nullable fields, with the history kept as a mutable list of strings.
 */
package com.dortalor.tuanpin.entity

data class SignInHistoryEntity(
    val consecutiveCount: String?,
    val sucPoint: String?,
    val isSignInToday: Boolean?,
    val today: String?,
    val signInImage: String?,
    val extraSucDate: String?,
    val signInHistory: MutableList<String>?
)
