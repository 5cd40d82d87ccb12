/*
 * Binds plain goods entries into rows that show the main image loaded through ImageUtils, the
 * goods name, and the price with a yuan sign in front, so a price of 9.9 shows as "￥9.9".
 */
package com.dortalor.tuanpin.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.NormalGoodsListEntity
import app.util2.ImageUtils

class NormalGoodsAdapter: BaseQuickAdapter<NormalGoodsListEntity, BaseViewHolder>(R.layout.item_normal_goods){

    override fun convert(holder: BaseViewHolder, item: NormalGoodsListEntity) {
        val iv_icon = holder.getView<NiceImageView>(R.id.iv_icon)
        ImageUtils.loadImage(context, iv_icon, item.goodsMainImage)
        holder.setText(R.id.tv_name,item.goodsName)
        holder.setText(R.id.tv_money,"￥${item.ngPrice}")
    }
}
