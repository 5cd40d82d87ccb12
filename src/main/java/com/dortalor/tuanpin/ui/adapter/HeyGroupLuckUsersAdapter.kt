/*
 * Shows a list of avatar image addresses, one image per entry, as used for a group's winners. Each
 * entry is loaded with the default avatar as placeholder.
 */
package com.dortalor.tuanpin.ui.adapter

import app.util2.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R

class HeyGroupLuckUsersAdapter(list: MutableList<String?>?) :
    BaseQuickAdapter<String?, BaseViewHolder>(R.layout.item_rv_user_avatar, list) {

    override fun convert(holder: BaseViewHolder, item: String?) {
        val ivAvatar = holder.getView<NiceImageView>(R.id.iv_ava)
        ImageUtils.loadImageWithPlaceholder(context, ivAvatar, item, R.drawable.default_avatar)
    }

}
