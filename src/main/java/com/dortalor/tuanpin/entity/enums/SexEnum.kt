package com.dortalor.tuanpin.entity.enums

/**
 * 性别
 */
enum class SexEnum {
    // 男
    MAN,
    // 女
    WOMAN
}
