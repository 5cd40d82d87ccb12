/*
 * Feeds a Banner with lucky-user entries; each page shows the user's avatar and a line with the
 * group ID. onCreateHolder inflates the page layout, and the holder finds its two views once.
 * onBindView fills those views through null-safe calls, so a null holder, entity or view skips
 * that step instead of throwing.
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
import com.dortalor.tuanpin.entity.HeyGroupLuckUserEntity
import com.youth.banner.adapter.BannerAdapter
import app.util2.ImageUtils

class HeyGroupBannerAdapter(mContext: Context, bannerDataList: List<HeyGroupLuckUserEntity>?) :
    BannerAdapter<HeyGroupLuckUserEntity?, HeyGroupBannerAdapter.HeyGroupBannerHolder?>(bannerDataList) {

    /**
     * The constructor's Context is kept for inflating pages and loading avatars.
     */
    private val context: Context = mContext;

    override fun onBindView(
        holder: HeyGroupBannerHolder?,
        entity: HeyGroupLuckUserEntity?,
        position: Int,
        size: Int
    ) {
        ImageUtils.loadImage(context, holder?.avatarView, entity?.userIcon)
        // A null entity or groupId falls back to "---". For example, groupId 12 gives
        // "成为团ID:12幸运儿".
        holder?.groupIdView?.text = "成为团ID:" + (entity?.groupId ?: "---") + "幸运儿"
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): HeyGroupBannerHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.adapter_hey_group_banner, parent, false)

        // The inflated root's layout params are replaced with MATCH_PARENT in both directions, so
        // each page fills the banner.
        inflate.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return HeyGroupBannerHolder(inflate)
    }

    /**
     * The holder's views are nullable because findViewById returns null when the layout lacks the
     * ID; the bind code checks for that.
     */
    inner class HeyGroupBannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val avatarView: NiceImageView?
        val groupIdView: TextView?

        init {
            avatarView = itemView.findViewById(R.id.iv_head)
            groupIdView = itemView.findViewById(R.id.tv_group_id)
        }
    }

}
