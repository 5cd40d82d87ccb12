package com.dortalor.tuanpin.entity

/**
 * All fields are nullable; a missing Boolean is distinct from false, so callers must choose a
 * default.
 */
data class HeyGroupPermissionEntity(val heyId: String?, // string 拼好货主键id
                                    val heyImpoTimes: Int?, // integer 剩余授权总次数
                                    val userImpoRemaining: Int?, // integer 用户剩余授权次数
                                    val auth2Participate: Boolean?, // boolean 是否可以进行授权
                                    val actIsOpen: Boolean? //  boolean 活动是否开启
)
