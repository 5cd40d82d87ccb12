/*
 * Binds blind box purchase records to rows. Each row shows the order code after a label, the box
 * name, a price formatted by TextFormatter.buildYuanSpan, the slideshow image as the icon, and a
 * grant-status label. The constructor passes no list, so rows appear only once data is set on the
 * base adapter.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.BlindBoxRecordEntity
import app.util2.ImageUtils
import app.util2.TextFormatter

/**
 * 盲盒购买记录 Adapter
 */
class BlindBoxRecordAdapter :
    BaseQuickAdapter<BlindBoxRecordEntity, BaseViewHolder>(R.layout.adapter_blind_box_record) {
    override fun convert(holder: BaseViewHolder, item: BlindBoxRecordEntity) {
        holder.setText(R.id.tv_order_id, "订单编号：" + item.orderCode)
        holder.setText(R.id.tv_box_name, item.blindName)
        holder.setText(R.id.tv_blind_price, TextFormatter.buildYuanSpan(item.orderGoodsPrice, 12))
        val avatarView: ImageView = holder.getView(R.id.iv_blind_icon)
        ImageUtils.loadImage(context, avatarView, item.blindSlideShow)
        // blindGrantStatus is matched as a raw string against four status names. Any other value,
        // including null, sets an empty label, which clears text left from a recycled row.
        when (item.blindGrantStatus) {
            "TO_BE_GRANTED" -> {
                holder.setText(R.id.tv_blind_send_type, "待发放")
            }

            "UNNECESSARY_GRANT" -> {
                holder.setText(R.id.tv_blind_send_type, "无需发放")
            }

            "FAIL2GRANTED" -> {
                holder.setText(R.id.tv_blind_send_type, "发放失败")
            }

            "GRANTED" -> {
                holder.setText(R.id.tv_blind_send_type, "已发放")
            }

            else -> {
                holder.setText(R.id.tv_blind_send_type, "")
            }
        }
    }
}
