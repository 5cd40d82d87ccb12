/*
 * Gives each record a display group taken from its time string, so sticky-header lists can gather
 * records under month headers.
 */
package com.dortalor.tuanpin.entity

import app.util.DateUtils

/**
 * One change of the account balance. mRecordType is the kind (1 充值, 2 提现, 3 佣金, ...),
 * moneyChangeType "INCOME" or "EXPENDITURE"; records are grouped by the month of mRecordTime.
 */
data class WalletRecordEntity(
    val mRecordType: Int?,
    val mRecordValue: String?,
    val mRecordTime: String?,
    val moneyChangeType: String?
) : StickHeaderEntity {

    /**
     * Date.month counts from 0, hence the + 1: month index 2 gives "3月". The result is null
     * whenever parseDate returns null.
     */
    override val groupName: String?
        get() = DateUtils.parseDate(mRecordTime, "yyyy-MM-dd HH:mm:ss")?.let { "${it.month + 1}月" }
}
