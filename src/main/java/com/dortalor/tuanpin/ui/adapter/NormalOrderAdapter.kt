/*
 * Binds ordinary orders into rows that show the order number, goods name, store name, total,
 * image, and a status section whose label and up to two bottom buttons depend on orderStatus.
 * Button taps are passed to a NormalOrderActions built from the hosting fragment, which handles
 * payment, cancellation, receipt confirmation and logistics tracking. Each bind hides both buttons
 * and shows the bottom bar first, then the matching status branch reveals only what it needs, so a
 * recycled row does not keep buttons that belong to another status.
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
import com.dortalor.tuanpin.entity.NormalOrderListEntity
import com.dortalor.tuanpin.entity.enums.NormalOrderStatus
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.extension.visible
import app.order.NormalOrderActions
import app.util2.ImageUtils
import app.util2.TextFormatter

class NormalOrderAdapter(private val mFragment: AppFragment<AppActivity>, list: MutableList<NormalOrderListEntity>?) : BaseQuickAdapter<NormalOrderListEntity, BaseViewHolder>(R.layout.item_normal_order, list) {

    override fun convert(holder: BaseViewHolder, item: NormalOrderListEntity) {
        // The prefix reads "Order number:".
        holder.setText(R.id.tv_order_no,"订单编号："+item.orderCode)
        holder.setText(R.id.tv_name,item.goodsName)
        holder.setText(R.id.tv_market,item.gsName)
        // Both amount views show orderTotal through buildYuanSpan, with 12 passed as its size
        // argument.
        holder.setText(R.id.tv_money, TextFormatter.buildYuanSpan(item.orderTotal, 12))
        holder.setText(R.id.tv_market_money, TextFormatter.buildYuanSpan(item.orderTotal, 12))
        //商品图片
        val iv_pic = holder.getView<NiceImageView>(R.id.iv_pic)
        ImageUtils.loadImage(context, iv_pic, item.goodImage)
        //统一处理交易操作和底部按钮UI
        val actions = NormalOrderActions(mFragment)
        val ll_bottom = holder.getView<LinearLayout>(R.id.ll_bottom)
        val cl_left = holder.getView<TextView>(R.id.cl_left)
        val cl_right = holder.getView<TextView>(R.id.cl_right)
        val tv_status = holder.getView<TextView>(R.id.tv_status)

        //底部两个按钮全部隐藏,根据状态按需显示
        cl_left.gone()
        cl_right.gone()
        ll_bottom.visible()
        when (item.orderStatus) {
            // Awaiting payment: the label reads "Payable". The left button "Go to pay" starts
            // payment with the code, total, points and creation time. The right button "Cancel
            // order" asks to cancel by order id.
            NormalOrderStatus.WAIT_PAY.value -> {
                tv_status.text = "待付款"
                holder.setText(R.id.tv_pay_money,"应付款")
                cl_left.visible()
                cl_right.visible()
                cl_left.text = "去付款"
                cl_right.text = "取消订单"
                cl_left.singleClick {
                    actions?.startPayment(
                        item.orderCode,
                        item.orderTotal,
                        item.orderPoint,
                        item.createdTime
                    )
                }
                cl_right.singleClick {
                    actions?.askCancelOrder(item.orderId)
                }
            }
            // Awaiting shipment: the label reads "Paid" and the whole bottom bar is hidden.
            NormalOrderStatus.WAIT_SEND.value -> {

                tv_status.text = "待发货"
                holder.setText(R.id.tv_pay_money,"实付款")
                ll_bottom.gone()
            }
            // Awaiting receipt: the left button "Confirm receipt" asks for confirmation by order
            // id, and the right button "View logistics" tracks the shipment by express number.
            NormalOrderStatus.WAIT_RECEIVE.value -> {
                tv_status.text = "待收货"
                holder.setText(R.id.tv_pay_money,"实付款")
                cl_left.visible()
                cl_right.visible()
                cl_left.text = "确认收货"
                cl_right.text = "查看物流"
                cl_left.singleClick {
                    actions?.askConfirmReceipt(item.orderId)
                }
                cl_right.singleClick {
                    actions?.trackLogistics(item.expNo)
                }
            }
            // Completed: the label reads "Paid" and no buttons are shown.
            NormalOrderStatus.DONE.value -> {
                tv_status.text = "已完成"
                holder.setText(R.id.tv_pay_money,"实付款")
                ll_bottom.gone()
            }
            else -> {
                //交易关闭
                tv_status.text = "交易关闭"
                ll_bottom.gone()
                holder.setText(R.id.tv_pay_money,"应付款")
            }
        }
    }
}
