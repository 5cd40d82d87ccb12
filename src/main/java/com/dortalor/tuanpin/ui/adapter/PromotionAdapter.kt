/*
 * Binds promotion orders into rows that show "Order number:" with the code, the creation time as
 * received, and the total with a yuan sign in front.
 */
package com.dortalor.tuanpin.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.SpreadOrderListEntity

/**
 * 推广订单
 */
class PromotionAdapter : BaseQuickAdapter<SpreadOrderListEntity, BaseViewHolder>(R.layout.item_promotion_order){
    override fun convert(holder: BaseViewHolder, item: SpreadOrderListEntity) {
        holder.setText(R.id.tv_no,"订单编号："+item.orderCode)
        holder.setText(R.id.tv_time,item.orderCreatedTime)
        holder.setText(R.id.tv_money,"￥"+item.orderTotal)
    }
}
