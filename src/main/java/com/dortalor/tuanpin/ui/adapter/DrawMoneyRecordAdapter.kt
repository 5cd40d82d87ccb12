/*
 * Binds withdrawal records. Each row shows a title from the withdrawal channel, the date, and the
 * amount with a minus sign. A status line below changes its text and colour with the review status
 * string.
 */
package com.dortalor.tuanpin.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.DrawMoneyRecordEntity
import com.dortalor.tuanpin.entity.enums.DrawMoneyEnum
import com.dortalor.tuanpin.extension.gone

/**
 * 提现记录 Adapter
 */
class DrawMoneyRecordAdapter(list: MutableList<DrawMoneyRecordEntity>?) :
    BaseQuickAdapter<DrawMoneyRecordEntity, BaseViewHolder>(R.layout.adapter_draw_money_record, list) {
    override fun convert(holder: BaseViewHolder, item: DrawMoneyRecordEntity) {
        // The title starts as the generic label, so a null or unknown drawingsType still gets one.
        // The channel is matched against enum constant names.
        var type = "其他方式提现"
        val drawingsType: String? = item.drawingsType
        if (drawingsType == DrawMoneyEnum.WECHAT.name) {
            type = "微信提现"
        } else if (drawingsType == DrawMoneyEnum.ALI_PAY.name) {
            type = "支付宝提现"
        } else if (drawingsType == DrawMoneyEnum.BANK.name) {
            type = "银行卡提现"
        }
        holder.setText(R.id.tv_record_title, type)
        holder.setText(R.id.tv_record_date, item.drawingsTime)
        holder.setText(R.id.tv_record_value, "-" + item.drawingsValue);

        val tvRecordStatus: TextView = holder.getView(R.id.tv_record_status)
        // The status line is made visible first, because gone() may have hidden it for a previous
        // record in a recycled row.
        tvRecordStatus.visibility = View.VISIBLE
        if (item.drawingsStatus == "UNREVIEWED") {
            tvRecordStatus.setTextColor(Color.parseColor("#FFEE7830"))
            tvRecordStatus.text = "审核中"
        } else if (item.drawingsStatus == "NOT_PASS") {
            tvRecordStatus.setTextColor(Color.parseColor("#FFE04D3A"))
            tvRecordStatus.text = "审核不通过"
        } else if (item.drawingsStatus == "REVIEWED") {
            tvRecordStatus.setTextColor(Color.parseColor("#999999"))
            if (item.drawingsAmount.isNullOrBlank()) {
                tvRecordStatus.text = ""
            } else {
                tvRecordStatus.text = "实际到账" + item.drawingsAmount + "元"
            }
        } else {
            // Any other status, including null, hides the status line.
            tvRecordStatus.gone()
        }

    }

}
