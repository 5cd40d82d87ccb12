/*
 * Draws a horizontal step bar in which each string is one step and all steps share the screen
 * width equally. Steps before the current position given to the constructor show a 17 dp check
 * icon, and the remaining steps show a 7 dp dot. The first step hides its left margin view and the
 * last step hides its right margin view, so the bar has no open ends.
 */
package com.dortalor.tuanpin.ui.adapter

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.extension.invisible
import app.util.DensityUtil

class ScheduleAdapter(data: MutableList<String>, currentPos: Int)
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_schedule, data){

    private val currentPosition = currentPos

    override fun convert(helper: BaseViewHolder, item: String) {

        val llSchedule = helper.getView<LinearLayout>(R.id.llSchedule)
        val params = llSchedule.layoutParams
        // For example, a 1080 px screen with 4 steps gives 270 px per step. Integer division drops
        // any remainder pixels.
        params.width = DensityUtil.getScreenWidth(context)/data.size
        llSchedule.layoutParams = params

        helper.setText(R.id.mTVTitle, item)

        if (helper.adapterPosition == 0){
            helper.getView<View>(R.id.mViewLeftMargin).invisible()
        }

        if (helper.adapterPosition == data.lastIndex){
            helper.getView<View>(R.id.mViewRightMargin).invisible()
        }

        val mViewIcon = helper.getView<View>(R.id.mViewIcon)
        val mViewIconLayoutParams = mViewIcon.layoutParams
        // 小于index 显示 √
        if (currentPosition>helper.adapterPosition){
            mViewIconLayoutParams.width = DensityUtil.dp2px(context,17f)
            mViewIconLayoutParams.height = DensityUtil.dp2px(context,17f)
            mViewIcon.layoutParams = mViewIconLayoutParams
            mViewIcon.setBackgroundResource(R.mipmap.ic_schedule_choice)
        }else{
            mViewIconLayoutParams.width = DensityUtil.dp2px(context,7f)
            mViewIconLayoutParams.height = DensityUtil.dp2px(context,7f)
            mViewIcon.layoutParams = mViewIconLayoutParams
            mViewIcon.setBackgroundResource(R.drawable.shape_common_theme_bg_3)
        }

    }
}
