/*
 * Binds each flash-sale goods entry to a list row: image, name, combined price, struck-through
 * original price, and an optional count of current buyers. The constructor's isOpen flag applies
 * to every row and decides whether the status button and sales text show. Each visibility branch
 * sets both states, so a recycled row never keeps the previous item's visibility.
 */
package com.dortalor.tuanpin.ui.adapter

import android.graphics.Paint
import android.widget.Button
import android.widget.TextView
import app.util2.ImageUtils
import app.util2.TextFormatter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.SecKillGoodsEntity
import com.dortalor.tuanpin.extension.format
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible

class SecKillGoodsAdapter(list: ArrayList<SecKillGoodsEntity>?, private val isOpen: Boolean?) :
    BaseQuickAdapter<SecKillGoodsEntity, BaseViewHolder>(R.layout.adapter_item_seckillgoods, list) {

    /**
     * Called for each row bound. A row reused from another position gets every view here
     * overwritten.
     */
    override fun convert(holder: BaseViewHolder, item: SecKillGoodsEntity) {
        val sdv = holder.getView<NiceImageView>(R.id.sdv)
        ImageUtils.loadImage(context, sdv, item.goodsIcon)
        holder.setText(R.id.tv_goodsName, item.goodsName)
        val tvPrice = holder.getView<TextView>(R.id.tv_price)

        // The shown price is the sum of sagPrice and bbPrice, with a missing part counted as 0;
        // for example sagPrice 9.5 and bbPrice null gives 9.5 before formatting.
        tvPrice.text = TextFormatter.buildYuanSpan(
            "${((item.sagPrice ?: 0F) + (item.bbPrice ?: 0F)).format()}",
            9
        )

        val tvOriginalPrice = holder.getView<TextView>(R.id.tv_original_price)
        // Assigning the flags field replaces the paint's flags with strike-through, so the
        // original price shows crossed out.
        tvOriginalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        tvOriginalPrice.text = "￥${item.gsOriginPrice}"
        val tvStatus =holder.getView<Button>(R.id.tv_status)
        val tvSales = holder.getView<TextView>(R.id.tv_sales)
        // A null isOpen is handled like false, so both views are hidden.
        if (isOpen==true){
            tvStatus.visible()
            tvSales.visible()
        }else{
            tvStatus.gone()
            tvSales.gone()
        }
        val tvRobbing = holder.getView<TextView>(R.id.tv_robbing)
        // A null order count counts as 0 and hides the label; a count of 3 shows "3人正在抢购".
        if ((item.goodsOrderNum ?: 0) > 0) {
            tvRobbing.visible()
            tvRobbing.text = "${item.goodsOrderNum}人正在抢购"
        } else {
            tvRobbing.gone()
        }
    }
}
