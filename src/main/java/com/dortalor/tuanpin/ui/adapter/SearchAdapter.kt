/*
 * Shows each result as saName and goodsName joined by a dash, and passes the stored keyword and
 * colorNavi to TextFormatter.highlightMatches.
 */
package com.dortalor.tuanpin.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.SearchEntity
import app.util2.TextFormatter

class SearchAdapter() : BaseQuickAdapter<SearchEntity, BaseViewHolder>(R.layout.item_search) {
    private var keyword: String? = null
    /**
     * This only stores the value. Rows already bound keep their old highlighting until they are
     * bound again, so the list must be refreshed after a change.
     */
    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    override fun convert(holder: BaseViewHolder, item: SearchEntity) {
        val str = "${item.saName}-${item.goodsName}"
        val color = context.resources.getColor(R.color.colorNavi)
        val highlightText = TextFormatter.highlightMatches(color, str, keyword)
        holder.setText(R.id.tvName, highlightText)
    }
}
