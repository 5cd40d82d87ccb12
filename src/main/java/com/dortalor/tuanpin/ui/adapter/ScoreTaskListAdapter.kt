/*
 * Binds one sub-task row of a task detail: the name, an image, and a status button that is
 * disabled only when status equals "COMPLETED".
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.ScoreTaskDetailEntity
import app.util2.ImageUtils

class ScoreTaskListAdapter() :
    BaseQuickAdapter<ScoreTaskDetailEntity.UserTaskSelectVOList, BaseViewHolder>(R.layout.item_score_task_list) {

    override fun convert(holder: BaseViewHolder, item: ScoreTaskDetailEntity.UserTaskSelectVOList) {
        holder.setText(R.id.tvTaskName, item.videoTaskName)
        val ivImage = holder.getView<NiceImageView>(R.id.ivTaskImage)
        ImageUtils.loadImage(context, ivImage, item.imageUrl)
        val tvStatus = holder.getView<TextView>(R.id.btnStatus)
        // The comparison is exact and case-sensitive, so any other value, null included, gives an
        // enabled start button. Both branches set isEnabled and the text, so a recycled row never
        // keeps stale state.
        if (item.status == "COMPLETED") {
            tvStatus.isEnabled = false
            tvStatus.text = "已完成"
        } else {
            tvStatus.isEnabled = true
            tvStatus.text = "开始任务"
        }
    }
}
