/*
 * Binds wallet records to rows that show a transaction label, the record time and a signed,
 * coloured amount. convert asks getRecordTypeName for the label. It then chooses the sign and
 * colour by comparing moneyChangeType with the names of MoneyChangeTypeEnum.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.WalletRecordEntity
import com.dortalor.tuanpin.entity.enums.MoneyChangeTypeEnum

class AccountRecordAdapter(list: MutableList<WalletRecordEntity>?) :
    BaseQuickAdapter<WalletRecordEntity, BaseViewHolder>(
        R.layout.account_record_item_sj,
        list
    ) {

    /**
     * Maps the numeric record types 1 to 20 to fixed labels, and null or any other value falls to
     * the else branch. The first three branches return from the function directly, while the rest
     * yield the value of the when expression, which gives the same result.
     */
    private fun getRecordTypeName(integer: Int?): String {
        return when (integer) {
            1 -> {
                return "充值"
            }
            2 -> {
                return "提现"
            }
            3 -> {
                return "佣金 "
            }
            4 -> {
                "秒杀订单支付"
            }
            5 -> {
                "秒杀订单取消退款"
            }
            6 -> {
                "秒杀失败退款"
            }
            7 -> {
                "秒杀申请退款"
            }
            8 -> {
                "喜团订单支付"
            }
            9 -> {
                "喜团订单取消退款"
            }
            10 -> {
                "喜团订单流团退款"
            }
            11 -> {
                "喜团订单失败退款"
            }
            12 -> {
                "冻结金额返还"
            }
            13 -> {
                "秒杀失败赠送"
            }
            14 -> {
                "积分商城支付"
            }
            15 -> {
                "积分商城取消退款"
            }
            16 -> {
                "喜团失败赠送"
            }
            17 -> {
                "平台扣钱"
            }
            18 -> {
                "积分商城订单转卖"
            }
            19 -> {
                "商品订单支付"
            }
            20 -> {
                "积分任务完成奖励"
            }
            else -> {
                "其他"
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: WalletRecordEntity) {
        holder.setText(R.id.tv_transaction, getRecordTypeName(item.mRecordType))
        holder.setText(R.id.tv_time, item.mRecordTime)
        val tvRecordMoney = holder.getView<TextView>(R.id.tv_record_money)
        // moneyChangeType is a string matched against enum names: "INCOME" with a value of 12.5
        // shows "+12.5" in green, and "EXPENDITURE" shows "-12.5" in red.
        if (MoneyChangeTypeEnum.INCOME.name == item.moneyChangeType) {
            tvRecordMoney.setTextColor(context.resources.getColor(R.color.colorGreen))
            tvRecordMoney.text = "+" + item.mRecordValue
        } else if (MoneyChangeTypeEnum.EXPENDITURE.name == item.moneyChangeType) {
            tvRecordMoney.setTextColor(context.resources.getColor(R.color.colorRed))
            tvRecordMoney.text = "-" + item.mRecordValue
        } else {
            tvRecordMoney.setTextColor(context.resources.getColor(R.color.colorRed))
            tvRecordMoney.text = "${item.mRecordValue}"
        }
    }
}
