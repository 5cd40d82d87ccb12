package com.dortalor.tuanpin.entity.enums

/**
 * 盲盒
 */
enum class BlindBoxEnum {
    // 未关联
    NOT_2_BE_ASSOCIATED,
    // 即将关联
    TO_BE_ASSOCIATED,
    // 关联中
    ASSOCIATED,
    // 开启
    TURN_ON
}
