/*
 * Binds each blind box entity to a detail row. It loads the icon into a NiceImageView through
 * ImageUtils and shows the name. The current price is shown as a styled span from
 * TextFormatter.buildYuanSpan, called with 12 as its second argument.
 */
package com.dortalor.tuanpin.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.BlindBoxEntity
import app.util2.ImageUtils
import app.util2.TextFormatter

/**
 * 盲盒详情 Adapter
 */
class BlindBoxDetailsAdapter(list: MutableList<BlindBoxEntity>?) :
    BaseQuickAdapter<BlindBoxEntity, BaseViewHolder>(R.layout.adapter_blind_box_details, list) {
    override fun convert(holder: BaseViewHolder, item: BlindBoxEntity) {
        val avatarView: NiceImageView = holder.getView(R.id.iv_blind_icon)
        ImageUtils.loadImage(context, avatarView, item.blindIcon);
        holder.setText(R.id.tv_blind_name, item.blindName)
        holder.setText(
            R.id.tv_blind_price,
            TextFormatter.buildYuanSpan(item.currentPrice, 12)
        )
    }

}
