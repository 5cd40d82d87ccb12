/*
 * Binds plain strings to item_message rows, setting each one unchanged on tv_msg.
 * MessageOrderAdapter binds the same layout in the same way.
 */
package com.dortalor.tuanpin.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R

/**
 * 消息中心：每行一条消息文字
 */
class MessageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_message) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_msg, item)
    }
}
