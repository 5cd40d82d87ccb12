/*
 * Binds one task-package row: a name and content line built from taskTotalAmount and taskPoint, an
 * image, and a status button. The button's label depends on the item's status and on the page's
 * pageStatus.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.ScoreTaskPageEntity
import com.dortalor.tuanpin.entity.enums.ScoreTaskStatus
import app.util2.ImageUtils

class ScoreTaskAdapter(private val pageStatus: ScoreTaskStatus) :
    BaseQuickAdapter<ScoreTaskPageEntity, BaseViewHolder>(R.layout.item_score_task) {

    override fun convert(holder: BaseViewHolder, item: ScoreTaskPageEntity) {
        holder.setText(R.id.tvTaskName, "${item.taskTotalAmount}元任务包")
        holder.setText(R.id.tvContent, "所需积分:${item.taskPoint}｜任务奖励:${item.taskTotalAmount}元")
        val ivImage = holder.getView<ImageView>(R.id.ivTaskImage)
        ImageUtils.loadImage(context, ivImage, item.taskImageUrl)
        val tvStatus = holder.getView<TextView>(R.id.btnStatus)

        // A null buttonEnabled counts as false, so the button is enabled only when the flag is
        // explicitly true.
        tvStatus.isEnabled = item.buttonEnabled ?: false
        if (item.pointTaskStatusEnum == ScoreTaskStatus.TO_DO.value) tvStatus.text = "做任务"
        else if (item.pointTaskStatusEnum == ScoreTaskStatus.ONGOING.value) tvStatus.text = "进行中"
        else if (item.pointTaskStatusEnum == ScoreTaskStatus.DONE.value) {
            // On a TO_DO page a DONE item is labelled as a task to do. On any other page it reads
            // as completed.
            if(pageStatus == ScoreTaskStatus.TO_DO) tvStatus.text = "做任务"
            else tvStatus.text = "已完成"
        }
        else {
            // Other statuses fall back to buttonEnabled: true gives the claim label, while false
            // or null gives the not-enough-points label.
            if (item.buttonEnabled == true) tvStatus.text = "领取任务"
            else tvStatus.text = "积分不足"
        }
    }
}
