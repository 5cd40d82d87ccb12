/*
 * Shows one promotion row for each tag string in the shared PartialPromoTagList.promoTags list.
 * The tag text itself is not bound, and the type label is shown or hidden by showDetail, which
 * starts as false.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import valrator.PartialPromoTagList

class OrderDetailAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_order_promotion, PartialPromoTagList.promoTags) {

    private var showDetail = false
    override fun convert(holder: BaseViewHolder, item: String) {
        val type = holder.getView<TextView>(R.id.tv_promo_type)
        if (showDetail){
            type.visible()
        }else{
            type.gone()
        }
    }
}
