/*
 * Binds seckill goods into item_starfish_goods cells for the two-column grid that SecKillProvider
 * builds, writing each entry's name and its original price with a yen sign.
 */
package com.dortalor.tuanpin.ui.adapter.starfish

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.SecKillGoodsEntity

class StarfishGoodsAdapter(data: MutableList<SecKillGoodsEntity>?) :
    BaseQuickAdapter<SecKillGoodsEntity, BaseViewHolder>(R.layout.item_starfish_goods, data) {
    override fun convert(holder: BaseViewHolder, item: SecKillGoodsEntity) {
        val nivImage = holder.getView<NiceImageView>(R.id.niv_image)
        holder.setText(R.id.tv_title, item.goodsName)
        // gsOriginPrice is interpolated unformatted, so the text shows whatever its string form
        // is.
        holder.setText(R.id.tv_price, "￥${item.gsOriginPrice}")
    }
}
