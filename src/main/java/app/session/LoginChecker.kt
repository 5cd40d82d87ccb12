/*
 * A user counts as logged in when the stored token is non-blank.
 */
@file:JvmName("LoginChecker")

package app.session

fun isLoggedIn(): Boolean = !UserSession.token.isNullOrBlank()
