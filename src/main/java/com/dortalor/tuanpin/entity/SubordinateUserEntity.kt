/*
 * Describes one direct user by code, name, phone, numeric role and time, all nullable.
 */
package com.dortalor.tuanpin.entity

data class SubordinateUserEntity(
    val directUserCode: String?,
    val directUserName: String?,
    val directUserPhone: String?,
    val directUserRole: Int?,
    val participateTime: String?
)
