/*
 * Binds each commission record row with a fixed label for a friend's purchase rebate, the record
 * time, and the value with a plus sign in front; for example, a value of 5.00 shows as "+5.00".
 */
package com.dortalor.tuanpin.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.CommissionListEntity

class IncomeStatisticsAdapter(list: MutableList<CommissionListEntity>?) :
    BaseQuickAdapter<CommissionListEntity, BaseViewHolder>(R.layout.item_rv_income_statistics, list) {
    override fun convert(holder: BaseViewHolder, item: CommissionListEntity) {
        holder.setText(R.id.tv_type, "好友购买商品返利")
        holder.setText(R.id.tv_time, item.mRecordTime)
        holder.setText(R.id.tv_money, "+${item.mRecordValue}")
    }
}
