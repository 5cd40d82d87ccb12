/*
 * Pairs a nullable fieldId with a nullable gsId, both mutable var properties.
 */
package com.dortalor.tuanpin.entity

data class GoodsSelectSpecEntity(
    var fieldId: String?,
    var gsId: String?
)
