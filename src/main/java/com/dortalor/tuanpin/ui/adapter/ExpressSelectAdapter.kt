/*
 * Lists the strings in PromoTagList1.promoTags as single-choice rows with a checkbox. A row is
 * checked when its adapter position equals the stored index.
 */
package com.dortalor.tuanpin.ui.adapter

import androidx.appcompat.widget.AppCompatCheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import valrator.PromoTagList1

/**
 * 物流标签设置
 */
class ExpressSelectAdapter(pos: Int) : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.adapter_express_select,
    PromoTagList1.promoTags
) {
    private var selectedPosition: Int = 0

    /**
     * The constructor's pos is the row checked first. Tags come from PromoTagList1.promoTags.
     */
    init {
        this.selectedPosition = pos
    }

    fun setSelectedPosition(position: Int) {
        // This only stores the index and rebinds nothing, so the caller must notify the adapter
        // before the checkboxes change.
        this.selectedPosition = position
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name, item)
        val view: AppCompatCheckBox = holder.getView(R.id.check)
        // The checked state is set on every bind, so a recycled checkbox does not keep a previous
        // row's state.
        view.setChecked(selectedPosition == holder.getAdapterPosition())
    }
}
