/*
 * Fills each subordinate purchase row with the user's display name, role label and participation
 * time.
 */
package com.dortalor.tuanpin.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.SubordinateUserEntity
import app.util2.CommonUtils

/**
 * 下级购买列表
 */
class SubordinateAdapter(list: MutableList<SubordinateUserEntity>?) :
    BaseQuickAdapter<SubordinateUserEntity, BaseViewHolder>(R.layout.activity_subordinate_buy_item, list) {
    override fun convert(holder: BaseViewHolder, item: SubordinateUserEntity) {
        // A null or blank name falls back to the masked phone, and to "---" when maskPhone returns
        // null.
        if (item.directUserName.isNullOrBlank()){
            holder.setText(R.id.tv_subclass, CommonUtils.maskPhone(item.directUserPhone) ?: "---")
        }else{
            holder.setText(R.id.tv_subclass, item.directUserName)
        }
        // Role codes 1 to 4 map to fixed labels; any other value shows 其他.
        holder.setText(R.id.tv_sub_role, when(item.directUserRole){
            1 -> "体验官"
            2 -> "合伙人"
            3 -> "服务商"
            4 -> "区域代理"
            else -> "其他"
        })
            .setText(R.id.tv_sub_time,item.participateTime)
    }
}
