/*
 * Holds the single nullable pgId returned as a resell result.
 */
package com.dortalor.tuanpin.entity

data class ResellResultEntity(
    val pgId: String?
)
