/*
 * Holds a user name and icon; as a PilePicEntity, its picture URL is the userIcon value.
 */
package com.dortalor.tuanpin.entity

data class RobotEntity(
    val userName: String?,
    val userIcon: String?
):PilePicEntity{
    override fun getPicUrl(): String? {
        return userIcon
    }

}
