/*
 * Lists payment methods with a checkbox on the selected one, an icon, a name, and a highlighted
 * available amount from accountData for the balance and points methods. The icon loads from the
 * remote URL when one is present, and from a local resource otherwise. selectedPosition and
 * accountData are public mutable fields, so callers update them and then refresh the list.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.AccountEntity
import com.dortalor.tuanpin.entity.PayWayEntity
import com.dortalor.tuanpin.entity.enums.PayWayEnum
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import app.util2.TextFormatter

class PayWayAdapter(selectedPosition: Int, val list: MutableList<PayWayEntity>, var accountData: AccountEntity? = null) : BaseQuickAdapter<PayWayEntity, BaseViewHolder>(
    R.layout.item_pay_way,list){

    /**
     * The initial selection comes from the constructor and is compared with each holder's adapter
     * position.
     */
    var selectedPosition = selectedPosition

    override fun convert(holder: BaseViewHolder, item: PayWayEntity) {
        val cb_select = holder.getView<AppCompatCheckBox>(R.id.cb_select)
        cb_select.isChecked = selectedPosition == holder.adapterPosition
        // A null or blank URL falls back to localRes.
        if (item.paymentTypeIconUrl.isNullOrBlank()) {
            Glide.with(context).load(item.localRes).into(holder.getView<ImageView>(R.id.iv_icon))
        } else {
            Glide.with(context).load(item.paymentTypeIconUrl).into(holder.getView<ImageView>(R.id.iv_icon))
        }
        holder.setText(R.id.tv_name, item.paymentTypeName)
        val tv_money = holder.getView<TextView>(R.id.tv_money)
        val tv_money_score = holder.getView<TextView>(R.id.tv_money_score)
        // Matches the enum constant's name, such as "BALANCE", against the paymentType text; no
        // balance amount is shown until accountData is set.
        if (PayWayEnum.BALANCE.name == item.paymentType && null != accountData) {
            // Highlights the "￥amount" part of "(available balance ￥amount)" using color_3DB83C.
            tv_money.text = TextFormatter.highlightMatches(
                context.resources.getColor(R.color.color_3DB83C),
                "(可用余额￥${accountData?.userMoney})",
                "￥${accountData?.userMoney}"
            )
            tv_money.visible()
            tv_money_score.visible()
        }else if (PayWayEnum.SCORE.name == item.paymentType && null != accountData){
            accountData?.let {
                // The points text reads "(available points N)", with N highlighted.
                tv_money.text = TextFormatter.highlightMatches(
                    context.resources.getColor(R.color.color_3DB83C),
                    "(可用积分${it.userPoint})",
                    it.userPoint.toString()
                )
                tv_money.visible()
            }

        }else{
            // Other methods, or any method when accountData is null, hide both amount views.
            tv_money.gone()
            tv_money_score.gone()
        }
    }
}
