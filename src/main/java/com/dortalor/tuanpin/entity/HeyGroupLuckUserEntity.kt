/*
 * Pairs a group id with a user's icon URL.
 */
package com.dortalor.tuanpin.entity

data class HeyGroupLuckUserEntity(val groupId: String?,
                                  val userIcon: String?)
