/*
 * Carries one login-state flag, so equality and hashing depend only on isLogin.
 */
package com.dortalor.tuanpin.entity

data class LoginEvent(val isLogin:Boolean)
