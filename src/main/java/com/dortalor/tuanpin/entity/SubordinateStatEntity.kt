/*
 * Holds five nullable integer counts, from direct recommendations to team and business totals.
 */
package com.dortalor.tuanpin.entity

data class SubordinateStatEntity(
    val directRecommendTotal: Int?,
    val teamTotal: Int?,
    val expOfficerCount: Int?,
    val groupBusinessCount: Int?,
    val serverBusinessCount: Int?
)
