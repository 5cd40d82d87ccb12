/*
 * Binds one goods row of the points mall. It loads the main image into a NiceImageView, sets the
 * name, shows or hides the stock label, and fills the price label with a span built from the
 * points and the price.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.ScoreGoodsListEntity
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import app.util2.ImageUtils
import app.util2.TextFormatter

class ScoreMallAdapter(list:MutableList<ScoreGoodsListEntity>?)
    :BaseQuickAdapter<ScoreGoodsListEntity,BaseViewHolder>(R.layout.layout_score_mall_item,list) {

    override fun convert(helper: BaseViewHolder, item: ScoreGoodsListEntity) {
        val mNivGoodsPicItem = helper.getView<NiceImageView>(R.id.mNivGoodsPicItem)
        ImageUtils.loadImage(context, mNivGoodsPicItem, item.goodsMainImage)
        helper.setText(R.id.mTVGoodsTitleItem, item.goodsName)
        val mTVStockItem = helper.getView<TextView>(R.id.mTVStockItem)
        // A null stock hides the label entirely, but a stock of 0 still shows as "剩余 0".
        if (item.pgStock==null){
            mTVStockItem.gone()
        }else{
            mTVStockItem.text = "剩余 ${item.pgStock}"
            mTVStockItem.visible()
        }
        // TextFormatter receives the points, the price and the color_EF4444 resource resolved to
        // an int color.
        helper.getView<TextView>(R.id.mTVPriceItem)
            .text = TextFormatter.buildPointsSpan(context,item.pgPoint,item.pgPrice,context.resources.getColor(R.color.color_EF4444))
    }

}
