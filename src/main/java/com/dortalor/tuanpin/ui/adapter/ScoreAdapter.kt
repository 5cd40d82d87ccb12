/*
 * Fills one row of the points detail list from a ScoreRecordEntity. The time goes straight into
 * its label, and the record type string picks a fixed label and the way the value is shown. Types
 * 5, 7, 9, 14 and 16 print the value as it is in color_10B981. Every other listed type puts a plus
 * sign in front of the value and uses color_EF4444. A type string outside "1" to "19" matches no
 * branch, so the state and score views are not set during that bind.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.ScoreRecordEntity

/**
 * 积分明细适配器
 */
class ScoreAdapter(list: MutableList<ScoreRecordEntity>?)
    :BaseQuickAdapter<ScoreRecordEntity, BaseViewHolder>(R.layout.item_score_record, list) {
    /**
     * All three views are looked up once per bind. The when below sets both the text and the color
     * of the score, so any new branch must set both.
     */
    override fun convert(helper: BaseViewHolder, item: ScoreRecordEntity) {
        val msTVState: TextView = helper.getView(R.id.mTVState)
        val mTVScore: TextView = helper.getView(R.id.mTVScore)
        val mTVTime: TextView = helper.getView(R.id.mTVTime)

        mTVTime.text=item.pRecordTime
        // Matching uses exact strings, so a type sent as "01" or with spaces matches no branch.
        when(item.pRecordType){
            "1"-> {
                msTVState.text="秒杀积分"
                // The plus sign is added as text, so a value of 20 shows as "+20".
                mTVScore.text="+"+item.pRecordValue.toString()
                // color_EF4444 goes with every branch that adds a plus sign, and color_10B981 goes
                // with every unsigned branch, so a new type needs to keep that pairing.
                mTVScore.setTextColor(context.resources.getColor(R.color.color_EF4444))
            }
            "2"->{
                msTVState.text="秒杀补贴"
                mTVScore.text="+"+item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_EF4444))
            }
            "3"->{
                msTVState.text="喜团积分"
                mTVScore.text="+"+item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_EF4444))
            }
            "4"->{
                msTVState.text="喜团补贴"
                mTVScore.text="+"+item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_EF4444))
            }
            "5"->{
                msTVState.text="积分兑换商品"
                // No sign is added here, so any minus sign must come from pRecordValue itself. For
                // example, -50 shows as "-50".
                mTVScore.text=item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_10B981))
            }
            "6"->{
                msTVState.text="积分商城退款"
                mTVScore.text="+"+item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_EF4444))
            }
            "7"->{
                msTVState.text="积分抵扣金额"
                mTVScore.text=item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_10B981))
            }
            "8"->{
                msTVState.text="积分抵扣退还"
                mTVScore.text="+"+item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_EF4444))
            }
            "9"->{
                msTVState.text="喜团订单支付"
                mTVScore.text=item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_10B981))
            }
            "10"->{
                // Types 10, 11 and 12 are all return cases and share the plus sign formatting.
                msTVState.text="喜团订单取消退还"
                mTVScore.text="+"+item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_EF4444))
            }
            "11"->{
                msTVState.text="喜团流团退还"
                mTVScore.text="+"+item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_EF4444))
            }
            "12"->{
                msTVState.text="喜团失败退还"
                mTVScore.text="+"+item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_EF4444))
            }
            "13"->{
                msTVState.text="商品订单赠送"
                mTVScore.text="+"+item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_EF4444))
            }
            "14"->{
                msTVState.text="兑换积分任务"
                mTVScore.text=item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_10B981))
            }
            "15"->{
                // Types 15 and 16 form a pair of platform adjustments, and only 16 drops the plus
                // sign and switches color.
                msTVState.text="平台增加积分"
                mTVScore.text="+"+item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_EF4444))
            }
            "16"->{
                msTVState.text="平台减少积分"
                mTVScore.text=item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_10B981))
            }
            "17"->{
                msTVState.text="签到赠送积分"
                mTVScore.text="+"+item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_EF4444))
            }
            "18"->{
                msTVState.text="邀请赠送积分"
                mTVScore.text="+"+item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_EF4444))
            }
            "19"->{
                msTVState.text="好友下单赠送积分"
                mTVScore.text="+"+item.pRecordValue.toString()
                mTVScore.setTextColor(context.resources.getColor(R.color.color_EF4444))
            }

        }
    }
}
