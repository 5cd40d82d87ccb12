/*
 * Binds strings to rows of a dialog list and keeps one chosen row, so clicking a row selects it
 * and clears the others.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R

class SaleAfterDialogAdapter(datas: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_sale_after_dialog, datas) {

    /**
     * This is null until the first click, so no row starts selected.
     */
    var selectedPosition : Int?= null
        private set

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.getView<TextView>(R.id.mTVSaleAfterTitleItem).let {
            it.text = item
            it.isSelected = helper.adapterPosition == selectedPosition
            it.setOnClickListener{ _ ->
                this.selectedPosition = helper.adapterPosition
                // Every row is rebound so that each one compares its position with the new value,
                // which clears the old highlight.
                notifyDataSetChanged()
            }
        }

    }
}
