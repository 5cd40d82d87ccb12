/*
 * Shows each debug setting entry as a row with a title and a description. The adapter keeps no
 * state and binds nothing else, so any click handling is attached outside it.
 */
package com.dortalor.tuanpin.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.DebugSettingBean

/**
 *  Debug 设置 Adapter
 */
class DebugSettingAdapter(list: MutableList<DebugSettingBean>?) :
    BaseQuickAdapter<DebugSettingBean, BaseViewHolder>(R.layout.adapter_debug_setting, list) {
    override fun convert(holder: BaseViewHolder, item: DebugSettingBean) {
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvDes, item.desc)
    }
}
