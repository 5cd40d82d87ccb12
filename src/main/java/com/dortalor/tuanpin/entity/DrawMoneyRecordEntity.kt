/*
 * Describes one withdrawal record, grouped under sticky headers by its month.
 */
package com.dortalor.tuanpin.entity

import app.util.DateUtils

data class DrawMoneyRecordEntity(
    val drawingsNo: String?,
    val drawingsValue: String?,
    val drawingsCharge: String?,
    val drawingsAmount: String?,
    val drawingsTime: String?,
    val drawingsType: String?,
    val drawingsStatus: String?,
    val auditTime: String?,
    val remark: String?
):StickHeaderEntity{

    override val groupName: String? get() {
        // Parsed month is offset by one, so 0 gives "1月"; a null or unparseable time throws.
        return (DateUtils.parseDateTime(drawingsTime!!)?.month!! + 1).toString() + "月"
    }
}
