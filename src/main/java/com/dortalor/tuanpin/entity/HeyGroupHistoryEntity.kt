/*
 * Models a group's history record whose user icons implement PilePicEntity, so code that takes
 * that interface can read each icon's URL.
 */
package com.dortalor.tuanpin.entity

data class HeyGroupHistoryEntity(val groupId: String?,
                                 val updatedTime: String?,
                                 val userIcons: List<UserIcons>?){
    data class UserIcons(val winningStatus: Boolean?,
                         val userIcon: String?): PilePicEntity{
        override fun getPicUrl(): String? {
            return userIcon
        }
    }
}
