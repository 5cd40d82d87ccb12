/*
 * Shows category names as a single-select list and draws the selected row in a highlight colour.
 * The selection is only an index kept in the adapter, starting at the first row.
 */
package com.dortalor.tuanpin.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.ClassifyModel

/**
 * 分类 Adapter
 */
class ClassifyAdapter(data: MutableList<ClassifyModel>?) :
    BaseQuickAdapter<ClassifyModel, BaseViewHolder>(R.layout.adapter_classify, data) {

    private var selectedPosition = 0 // 默认选择第一个

    // 设置选中的位置
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // The whole list is rebound so the old row loses its highlight and the new row gains it.
        // Without this call, only rows bound later would reflect the change.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: ClassifyModel) {
        val selectedColor = "#8470FF"
        val normalColor = "#363636"
        holder.setTextColor(
            R.id.tv_classify,
            Color.parseColor(
                if (holder.layoutPosition == selectedPosition) {
                    selectedColor
                } else {
                    normalColor
                }
            )
        )
        holder.setText(R.id.tv_classify, item.name)
    }
}
