/*
 * Binds one row of a points-order list: order code, goods names, two point/total spans, an image,
 * a status label, a payment-title label and up to two action buttons. The order's status value
 * selects one branch in convert. That branch sets both labels and decides which buttons appear and
 * what they do. Button clicks go either to a ScoreOrderActions built from the host fragment or to
 * ResellActivity with the row's goods data.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.ScoreOrderListEntity
import com.dortalor.tuanpin.entity.enums.ScoreOrderStatus
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.activity.ResellActivity
import app.order.ScoreOrderActions
import app.util2.ImageUtils
import app.util2.TextFormatter

/**
 * mFragment is used only to build a ScoreOrderActions on each bind. A null data list is passed
 * straight to the base adapter.
 */
class ScoreOrderAdapter(private val mFragment: AppFragment<AppActivity>, data: MutableList<ScoreOrderListEntity>?) :
    BaseQuickAdapter<ScoreOrderListEntity, BaseViewHolder>(R.layout.item_score_order, data) {

    override fun convert(holder: BaseViewHolder, item: ScoreOrderListEntity) {
        holder.setText(R.id.tvOrderId, "订单编号：${item.orderCode}")
        holder.setText(R.id.tvGoodName, item.goodsName)
        holder.setText(R.id.tvGsName, item.gsName)

        // tvScore and tvPrice both get a span built from orderPoint and orderTotal. They differ
        // only in color: colorRed here and colorNavi below.
        holder.setText(
            R.id.tvScore,
            TextFormatter.buildPointsSpan(
                context, item.orderPoint, item.orderTotal, context.resources.getColor(R.color.colorRed)
            )
        )

        holder.setText(
            R.id.tvPrice,
            TextFormatter.buildPointsSpan(
                context, item.orderPoint, item.orderTotal, context.resources.getColor(R.color.colorNavi)
            )
        )

        val ivImage = holder.getView<NiceImageView>(R.id.ivImage)
        ImageUtils.loadImage(context, ivImage, item.goodImage)

        // A new ScoreOrderActions is made on every bind, and the click lambdas below capture it
        // together with this row's item.
        val helper = ScoreOrderActions(mFragment)

        val llButtons = holder.getView<LinearLayout>(R.id.llButtons)
        val tvButton1 = holder.getView<TextView>(R.id.tvButton1)
        val tvButton2 = holder.getView<TextView>(R.id.tvButton2)
        val tvStatus = holder.getView<TextView>(R.id.tvStatus)

        // Holders are recycled, so a row may still show both buttons from a WAIT_PAY or
        // WAIT_RECEIVE bind, or a hidden bar from a status with no actions. This step resets that
        // state, and each branch then turns on only what it needs.
        tvButton1.gone()
        tvButton2.gone()
        llButtons.visible()
        val orderStatus = item.orderStatus
        // Statuses are compared by their value field. Every branch sets both tvStatus and
        // tvPayTitle, and the statuses with no action hide llButtons entirely.
        if (orderStatus == ScoreOrderStatus.WAIT_PAY.value) {

            tvStatus.text = "待付款"
            holder.setText(R.id.tvPayTitle, "应付款")
            tvButton1.visible()
            tvButton2.visible()
            tvButton1.text = "去付款"
            tvButton2.text = "取消订单"
            tvButton1.singleClick {
                // The total goes in as a string built by the template, while the points and
                // creation time are passed unchanged.
                helper.startPayment(item.orderCode, "${item.orderTotal}", item.orderPoint, item.createdTime)
            }
            tvButton2.singleClick {
                helper.askCancelOrder(item.orderId)
            }

        } else if (orderStatus == ScoreOrderStatus.TO_BE_RESELL.value) {

            tvStatus.text = "待转卖"
            holder.setText(R.id.tvPayTitle, "已付款")
            tvButton1.visible()
            tvButton1.text = "卖了换钱"
            tvButton1.singleClick {
                ResellActivity.start(
                    context,
                    item.orderId,
                    item.goodImage,
                    item.goodsName,
                    item.gsName,
                    item.orderPoint,
                    item.orderTotal
                )
            }

        } else if (orderStatus == ScoreOrderStatus.RESELLING.value) {

            tvStatus.text = "转卖中"
            holder.setText(R.id.tvPayTitle, "实付款")
            llButtons.gone()

        } else if (orderStatus == ScoreOrderStatus.RESOLD.value) {

            tvStatus.text = "转卖成功"
            holder.setText(R.id.tvPayTitle, "实付款")
            llButtons.gone()

        } else if (orderStatus == ScoreOrderStatus.WAIT_SEND.value) {

            tvStatus.text = "待发货"
            holder.setText(R.id.tvPayTitle, "实付款")
            llButtons.gone()

        } else if (orderStatus == ScoreOrderStatus.WAIT_RECEIVE.value) {

            tvStatus.text = "待收货"
            holder.setText(R.id.tvPayTitle, "实付款")
            tvButton1.visible()
            tvButton2.visible()
            tvButton1.text = "确认收货"
            tvButton2.text = "查看物流"
            tvButton1.singleClick { helper.askConfirmReceipt(item.orderId) }
            tvButton2.singleClick { helper.trackLogistics(item.expNo) }

        } else if (orderStatus == ScoreOrderStatus.DONE.value) {

            tvStatus.text = "已完成"
            holder.setText(R.id.tvPayTitle, "实付款")
            llButtons.gone()

        } else { // any other status is shown as closed

            // Any status that matches none of the branches above shows the closed label, the
            // due-payment title and no buttons.
            tvStatus.text = "交易关闭"
            llButtons.gone()
            holder.setText(R.id.tvPayTitle, "应付款")

        }
    }
}
