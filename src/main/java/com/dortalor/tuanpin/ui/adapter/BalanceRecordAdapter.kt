/*
 * Binds wallet balance records into list rows. convert fills three views: a title taken from the
 * numeric record type, the record time as given, and a signed, coloured amount. getRecordTypeName
 * maps codes 1 to 12 to fixed labels. The sign and colour are picked by comparing moneyChangeType
 * with the enum constant names.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.WalletRecordEntity
import com.dortalor.tuanpin.entity.enums.MoneyChangeTypeEnum

/**
 * 余额记录 Adapter
 */
class BalanceRecordAdapter(list: MutableList<WalletRecordEntity>?) :
    BaseQuickAdapter<WalletRecordEntity, BaseViewHolder>(R.layout.adapter_balance_record, list) {
    override fun convert(holder: BaseViewHolder, item: WalletRecordEntity) {
        holder.setText(R.id.tv_record_title, getRecordTypeName(item.mRecordType));
        holder.setText(R.id.tv_record_date, item.mRecordTime);
        val tvRecordValue: TextView = holder.getView(R.id.tv_record_value)
        // Income is shown in green with a leading "+", so a value shown as 5.00 becomes "+5.00".
        // Expenditure is shown in deep red with "-".
        if (item.moneyChangeType == MoneyChangeTypeEnum.INCOME.name) {
            tvRecordValue.setTextColor(context.resources.getColor(R.color.colorGreen))
            tvRecordValue.text = "+" + item.mRecordValue
        } else if (item.moneyChangeType == MoneyChangeTypeEnum.EXPENDITURE.name) {
            tvRecordValue.setTextColor(context.resources.getColor(R.color.colorRedDeep))
            tvRecordValue.text = "-" + item.mRecordValue
        } else {
            // Any other change type, including null, keeps the deep red colour but shows the value
            // with no sign.
            tvRecordValue.setTextColor(context.resources.getColor(R.color.colorRedDeep))
            tvRecordValue.text = item.mRecordValue.toString()
        }
    }

    /**
     * 1 充值 2 提现 3 佣金 4 秒杀订单支付 5 秒杀订单取消退款 6 秒杀失败退款 7 秒杀申请退款
     * 8 喜团订单支付 9 喜团订单取消退款 10 喜团订单流团退款 11 喜团订单失败退款 12 冻结金额返还
     */
    private fun getRecordTypeName(integer: Int?): String {
        // A null code, or any code outside 1 to 12, falls to the empty label, so the title view is
        // blank rather than left over from a recycled row.
        return when (integer) {
            1 -> "充值"
            2 -> "提现"
            3 -> "佣金 "
            4 -> "秒杀订单支付"
            5 -> "秒杀订单取消退款"
            6 -> "秒杀失败退款"
            7 -> "秒杀申请退款"
            8 -> "喜团订单支付"
            9 -> "喜团订单取消退款"
            10 -> "喜团订单流团退款"
            11 -> "喜团订单失败退款"
            12 -> "冻结金额返还"
            else -> ""
        }
    }

}
