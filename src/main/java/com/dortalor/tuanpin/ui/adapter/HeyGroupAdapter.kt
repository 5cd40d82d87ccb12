/*
 * Shows each group entity as a single goods image. ImageUtils.loadImageWithPlaceholder loads
 * item.imageUrl with R.drawable.ic_default_logo as the placeholder drawable. No other field of the
 * entity is bound.
 */
package com.dortalor.tuanpin.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.HeyGroupEntity
import app.util2.ImageUtils

/**
 * 合团详情 Adapter
 */
class HeyGroupAdapter(list: MutableList<HeyGroupEntity>?) :
    BaseQuickAdapter<HeyGroupEntity, BaseViewHolder>(R.layout.adapter_hey_group, list) {
    override fun convert(holder: BaseViewHolder, item: HeyGroupEntity) {
        val goodsImgView: NiceImageView = holder.getView(R.id.iv_goods_img)
        ImageUtils.loadImageWithPlaceholder(
            context,
            goodsImgView,
            item.imageUrl,
            R.drawable.ic_default_logo
        )
    }
}
