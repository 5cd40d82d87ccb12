/*
 * Holds a mutable title and description pair, both non-null strings.
 */
package com.dortalor.tuanpin.entity

data class DebugSettingBean(
    var title: String,
    var desc: String
)
