/*
 * Binds complaint history entries. Each row shows the user's avatar, an optional complaint image,
 * the complaint text, a name and contact line, the time, and an optional platform reply. The image
 * and the reply are shown or hidden on every bind, so a recycled row does not keep a previous
 * entry's image or reply.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.ComplainHistoryEntity
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import app.util2.ImageUtils
import app.util2.TextFormatter

/**
 * 投诉记录列表 Adapter
 */
class ComplainHistoryAdapter :
    BaseQuickAdapter<ComplainHistoryEntity, BaseViewHolder>(R.layout.adapter_complain_history) {

    override fun convert(holder: BaseViewHolder, item: ComplainHistoryEntity) {
        val upload: NiceImageView = holder.getView(R.id.iv_avatar)
        ImageUtils.loadImage(context, upload, item.userIcon)

        val contentImg: NiceImageView = holder.getView(R.id.iv_complain_img)

        // A null, empty or whitespace-only contentIcon hides the image view, and no load is
        // started.
        if (item.contentIcon.isNullOrBlank()) {
            contentImg.gone()
        } else {
            contentImg.visible()
            ImageUtils.loadImage(context, contentImg, item.contentIcon)
        }

        holder.setText(R.id.tv_complain_des, item.content)
        holder.setText(R.id.tv_complain_name, "姓名：" + item.realName + "  联系方式：" + item.contactWay)
        holder.setText(R.id.tv_complain_time, "反馈时间：" + item.createdTime + " ")

        val reply: TextView = holder.getView(R.id.tv_complain_reply)
        // Only a replyStatus of 1 shows the reply; null and every other value hide it.
        if (item.replyStatus == null || item.replyStatus != 1) {
            reply.gone()
        } else {
            reply.visible()

            val color = context.resources.getColor(R.color.colorRed)
            val string = "平台回复：" + item.replyContent + "。"
            // The full text, the red colour and the "平台回复：" prefix go to
            // TextFormatter.highlightMatches, and its result becomes the reply text. For reply
            // content X, the text is "平台回复：X。".
            val spanText = TextFormatter.highlightMatches(color, string, "平台回复：")
            reply.text = spanText
        }
    }

}
