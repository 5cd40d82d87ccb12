/*
 * Binds plain keyword strings to rows, setting each one unchanged on tv_name. BaseQuickAdapter
 * supplies the holders and the list handling.
 */
package com.dortalor.tuanpin.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R

/**
 * 热搜榜: one keyword a row.
 */
class SearchHotAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_hot) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name, item)
    }
}
