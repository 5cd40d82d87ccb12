/*
 * Binds blind box entities to preview rows that show only the icon and name. The constructor takes
 * a read-only List and hands the base adapter a new mutable list from toMutableList. Later changes
 * to the caller's list therefore do not reach the adapter, and a null list stays null.
 */
package com.dortalor.tuanpin.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.BlindBoxEntity
import app.util2.ImageUtils

/**
 * 盲盒预览 Adapter
 */
class BlindBoxPreviewAdapter(list: List<BlindBoxEntity>?) :
    BaseQuickAdapter<BlindBoxEntity, BaseViewHolder>(R.layout.adapter_blind_box_preview, list?.toMutableList()) {
    override fun convert(holder: BaseViewHolder, item: BlindBoxEntity) {
        val avatarView: NiceImageView = holder.getView(R.id.iv_blind_icon)
        ImageUtils.loadImage(context, avatarView, item.blindIcon);
        holder.setText(R.id.tv_blind_name, item.blindName)
    }

}
