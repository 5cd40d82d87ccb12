/*
 * Banner adapter for seckill records. onCreateHolder inflates one page per record, and onBindView
 * fills it with the goods image, the user name, a relative time with a suffix, and a price span.
 * The holder looks up its four views once, so each bind only sets content.
 */
package com.dortalor.tuanpin.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.SecKillJoinListEntity
import com.youth.banner.adapter.BannerAdapter
import app.util.DateUtils
import app.util2.ImageUtils
import app.util2.TextFormatter

class SecKillBannerAdapter(
    private val mContext: Context,
    bannerDataList: MutableList<SecKillJoinListEntity.SecKillJoinDataEntity>?
) : BannerAdapter<SecKillJoinListEntity.SecKillJoinDataEntity, SecKillBannerAdapter.SecKillBannerHolder>(
    bannerDataList
) {

    override fun onBindView(
        holder: SecKillBannerHolder?,
        entity: SecKillJoinListEntity.SecKillJoinDataEntity?,
        position: Int,
        size: Int
    ) {

        // The banner passes a nullable holder and entity. With a null holder the text lines do
        // nothing and ImageUtils gets a null view. A null entity still sends nulls to ImageUtils,
        // DateUtils and TextFormatter.
        ImageUtils.loadImage(mContext, holder?.goodsImage, entity?.goodsIcon)
        holder?.userNameView?.text = entity?.userName
        holder?.timeView?.text = DateUtils.getTimeAgo(entity?.createdTime) + "秒杀"
        holder?.priceView?.text = TextFormatter.buildYuanSpan(entity?.orderGoodsPrice, 9)
    }

    override fun onCreateHolder(group: ViewGroup?, viewType: Int): SecKillBannerHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_banner_seckill_success, group, false)
        // Replaces the inflated layout params with MATCH_PARENT in both directions, so each page
        // fills the banner.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return SecKillBannerHolder(view)
    }

    /**
     * The fields are nullable because findViewById returns null when the layout lacks the id.
     */
    inner class SecKillBannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val goodsImage: NiceImageView? = itemView.findViewById(R.id.ivImage)
        val userNameView: TextView? = itemView.findViewById(R.id.tvUserName)
        val timeView: TextView? = itemView.findViewById(R.id.tvTime)
        val priceView: TextView? = itemView.findViewById(R.id.tvScore)
    }
}
