/*
 * Supplies the pages of a banner, each telling that one buyer just bought this item.
 * onCreateHolder inflates a page that fills the banner, and onBindView fills its avatar and text
 * from one SecKillGoodsJoinEntity. The displayed name comes from userName when it has non-blank
 * text, and from the masked userPhone otherwise.
 */
package com.dortalor.tuanpin.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.CommonUtils
import app.util2.ImageUtils
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.SecKillGoodsJoinEntity
import com.youth.banner.adapter.BannerAdapter

class SecKillGoodsBannerAdapter(
    private val mContext: Context,
    bannerDataList: List<SecKillGoodsJoinEntity>?
) : BannerAdapter<SecKillGoodsJoinEntity, SecKillGoodsBannerAdapter.BannerHolder>(bannerDataList) {

    override fun onBindView(
        holder: BannerHolder?,
        entity: SecKillGoodsJoinEntity?,
        position: Int,
        size: Int
    ) {
        // Every access goes through safe calls, so a null holder or entity makes the matching step
        // do nothing.
        ImageUtils.loadImage(mContext, holder?.imageView, entity?.userIcon)
        // isNullOrBlank is also true for a null entity, so that case takes the phone branch.
        if (entity?.userName.isNullOrBlank()) {
            holder?.textView?.text = "${CommonUtils.maskPhone(entity?.userPhone)}刚刚购买了此商品"
        } else {
            holder?.textView?.text = "${entity?.userName}刚刚购买了此商品"
        }
    }

    override fun onCreateHolder(group: ViewGroup?, viewType: Int): BannerHolder {
        val v: View =
            LayoutInflater.from(mContext).inflate(R.layout.adapter_item_seckillgoods_join, group, false)
        // Both sizes are set to MATCH_PARENT so that each page fills the banner.
        v.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return BannerHolder(v)
    }

    /**
     * Both views are looked up once per holder and are nullable, so a layout without either id
     * leaves that field null and binding skips it.
     */
    inner class BannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: NiceImageView? = itemView.findViewById(R.id.nImgHead)
        val textView: TextView? = itemView.findViewById(R.id.tv_text)
    }
}
