/*
 * Holds one classify record; level, sequence and time stay nullable strings, so numeric ordering
 * needs parsing first.
 */
package com.dortalor.tuanpin.entity

data class NormalGoodsClassifyEntity(
        val classifyId: String?,
        val classifyName: String?,
        val classifyLevel: String?,
        val classifySeq: String?,
        val classifyIcons: String?,
        val updatedTime: String?,
        val pclassifys: String?
)
