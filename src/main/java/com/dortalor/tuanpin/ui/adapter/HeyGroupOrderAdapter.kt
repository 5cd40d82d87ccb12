/*
 * Binds each group-buy order row. It fills the order code, name, amount and points, titles the
 * price as paid or due from paymentStatus, and loads the goods image. orderStatus then sets the
 * status text and which of the two action buttons show. Button clicks go to a HeyGroupOrderActions
 * built on the given fragment, which starts payment, asks to cancel, asks to confirm receipt or
 * tracks logistics.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.LinearLayout
import android.widget.TextView
import app.order.HeyGroupOrderActions
import app.util2.ImageUtils
import app.util2.TextFormatter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.HeyGroupOrderListEntity
import com.dortalor.tuanpin.entity.enums.HeyGroupOrderStatus
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.extension.visible

class HeyGroupOrderAdapter(private val mFragment: AppFragment<AppActivity>, list: MutableList<HeyGroupOrderListEntity>?) :
    BaseQuickAdapter<HeyGroupOrderListEntity, BaseViewHolder>(R.layout.item_rv_order, list) {

    override fun convert(holder: BaseViewHolder, item: HeyGroupOrderListEntity) {

        holder.setText(R.id.order_num, "订单编号：${item.orderCode}")
        holder.setText(R.id.hey_name, item.heyName)
        holder.setText(R.id.price_text, TextFormatter.buildYuanSpan(item.orderAmount, 12))
        holder.setText(R.id.hey_point, TextFormatter.buildYuanSpan(item.orderPoint, 12))

        // Only paymentStatus 1 gets the paid title; any other value, null included, gets the due
        // title.
        if (item.paymentStatus == 1) {
            holder.setText(R.id.hey_price_title, "实付款")
        } else {
            holder.setText(R.id.hey_price_title, "应付款")
        }

        val ivGoodImg = holder.getView<NiceImageView>(R.id.good_img)
        ImageUtils.loadImage(context, ivGoodImg, item.goodImage)

        // A new actions helper is made from the same fragment on every bind.
        val orderActions = HeyGroupOrderActions(mFragment)
        val llOptional = holder.getView<LinearLayout>(R.id.ll_optional)
        val tvOpt1 = holder.getView<TextView>(R.id.opt_1)
        val tvOpt2 = holder.getView<TextView>(R.id.opt_2)
        val tvOrderStatus = holder.getView<TextView>(R.id.order_status)

        // Rows are recycled, so both buttons are hidden and the button bar shown before the status
        // branch. Each branch then turns on only what it needs, so buttons from a previous order
        // never remain on this one.
        tvOpt1.gone()
        tvOpt2.gone()
        llOptional.visible()
        // A status matching none of these values leaves the status text as the recycled view had
        // it, and shows the bar with both buttons hidden.
        when(item.orderStatus) {
            HeyGroupOrderStatus.WAIT_PAY.value -> {
                tvOrderStatus.text = "待付款"
                tvOpt1.visible()
                tvOpt2.visible()
                tvOpt1.text = "去付款"
                tvOpt2.text = "取消订单"
                // Points arrive as text. toFloatOrNull turns a missing or non-numeric value into
                // null for startPayment instead of throwing.
                tvOpt1.singleClick {
                    orderActions.startPayment(
                        item.orderCode,
                        item.orderAmount,
                        item.orderPoint?.toFloatOrNull(),
                        item.createdTime
                    )
                }
                tvOpt2.singleClick {
                    orderActions.askCancelOrder(item.orderId)
                }
            }
            // An order waiting to open can only be cancelled, so only the second button is shown.
            HeyGroupOrderStatus.WAIT_OPEN.value -> {
                tvOrderStatus.text = "等待开团"
                tvOpt2.visible()
                tvOpt2.text = "取消订单"
                tvOpt2.singleClick {
                    orderActions.askCancelOrder(item.orderId)
                }
            }
            HeyGroupOrderStatus.FAIL_GROUP.value -> {
                tvOrderStatus.text = "拼团失败-已退款"
                llOptional.gone()
            }
            HeyGroupOrderStatus.WAIT_SEND.value -> {
                tvOrderStatus.text = "待发货"
                llOptional.gone()
            }
            // Awaiting receipt, the first button confirms receipt by order id and the second
            // tracks delivery by expNo.
            HeyGroupOrderStatus.WAIT_RECEIVE.value -> {
                tvOrderStatus.text = "待收货"
                tvOpt1.visible()
                tvOpt2.visible()
                tvOpt1.text = "确认收货"
                tvOpt2.text = "查看物流"
                tvOpt1.singleClick {
                    orderActions.askConfirmReceipt(item.orderId)
                }
                tvOpt2.singleClick {
                    orderActions.trackLogistics(item.expNo)
                }
            }
            HeyGroupOrderStatus.DONE.value -> {
                tvOrderStatus.text = "已完成"
                llOptional.gone()
            }
            HeyGroupOrderStatus.LOSS_GROUP.value -> {
                tvOrderStatus.text = "流团"
                llOptional.gone()
            }
            HeyGroupOrderStatus.CLOSED.value -> {
                tvOrderStatus.text = "交易关闭"
                llOptional.gone()
            }

        }
    }
}
