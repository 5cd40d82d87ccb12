/*
 * Binds each seckill order row: it sets the texts, the image and the paid or unpaid label, then
 * picks a status label and up to two action buttons from the fragment's tab status and the order's
 * own status. The buttons call a SecKillOrderActions object bound to the fragment. In batch
 * after-sale mode, a checkbox on each row adds or removes the order id in a shared set, and each
 * change reports the set's size to the registered listener. selectAll rebuilds that set from the
 * loaded data. An order waiting for its draw, with a future draw time, runs a countdown that posts
 * a refresh event on the default EventBus when it ends.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.dortalor.tuanpin.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.SecKillOrderListEntity
import com.dortalor.tuanpin.entity.SecKillOrderRefreshEvent
import com.dortalor.tuanpin.entity.enums.SaleAfterStatusEnum
import com.dortalor.tuanpin.entity.enums.SecKillOrderStatus
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.widget.CountDownTimerView

import java.util.Date

import app.util.DateUtils
import app.order.SecKillOrderActions
import app.util2.ImageUtils
import app.util2.TextFormatter

import org.greenrobot.eventbus.EventBus

class SecKillOrderAdapter constructor(
    private val mFragment: AppFragment<AppActivity>,
    private val fragmentOrderStatus: SecKillOrderStatus
) :
    BaseQuickAdapter<SecKillOrderListEntity, BaseViewHolder>(R.layout.seckill_order_list_item) {

    /**
     * Holds the ids of checked orders. A null orderId is stored as "", so several null-id orders
     * share one entry and count once, as duplicate ids also do.
     */
    private val selectedIds = mutableSetOf<String>()

    private var checkListener: OrderCheckListener? = null

    /**
     * Clears the set, then adds every loaded order's id if isAll is true, and rebinds all rows so
     * their checkboxes match the set. Only after that does it report the count. For example, 5
     * loaded orders with distinct ids report 5, and selectAll(false) reports 0.
     */
    fun selectAll(isAll: Boolean) {
        selectedIds.clear()
        if (isAll) {
            data.forEach { selectedIds.add(it.orderId ?: "") }
        }
        notifyDataSetChanged()
        checkListener?.onSelectCountChanged(selectedIds.size)
    }

    /**
     * Returns the live set rather than a copy, so changes made by a caller show in the checkboxes
     * on the next bind.
     */
    fun getSelectedIds() = selectedIds

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setCheckListener(listener: OrderCheckListener) {
        checkListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: SecKillOrderListEntity) {
        holder.setText(R.id.masterOrderCodeTv, "订单编号：${item.orderCode}")
        holder.setText(R.id.skuNameTv, item.orderGoodsName)
        holder.setText(R.id.gsNameTv, item.orderGsName)
        holder.setText(R.id.orderAmountTv, TextFormatter.buildYuanSpan(item.orderAmount, 12))
        holder.setText(R.id.orderTotalTv, TextFormatter.buildYuanSpan(item.orderTotal, 12))

        val ivOrderPic = holder.getView<NiceImageView>(R.id.ivOrderPic)
        ImageUtils.loadImage(context, ivOrderPic, item.orderGoodsIcon)

        val tvStatus = holder.getView<TextView>(R.id.tvStatus)
        val payStatusTv = holder.getView<TextView>(R.id.payStatusTv)
        // Only a payStatus of exactly 1 shows the paid label; any other value, null included,
        // shows the amount-due label.
        if (item.payStatus == 1) {
            payStatusTv.setText("已付款")
        } else {
            payStatusTv.setText("应付款")
        }

        val checkbox = holder.getView<CheckBox>(androidx.appcompat.R.id.checkbox)
        // 统一处理批量售后模式的 checkbox
        if (fragmentOrderStatus == SecKillOrderStatus.BATCH_AFTER_SALE) {
            checkbox.visible()
            // The old listener is removed before isChecked is restored, so restoring state on a
            // recycled view does not fire the previous row's listener and change the set under the
            // wrong id.
            checkbox.setOnCheckedChangeListener(null)
            checkbox.isChecked = selectedIds.contains(item.orderId)
            checkbox.setOnCheckedChangeListener { _, isChecked ->
                try {
                    if (isChecked) {
                        selectedIds.add(item.orderId ?: "")
                    } else {
                        selectedIds.remove(item.orderId ?: "")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reports the new set size after every toggle, whether it was an add or a remove.
                checkListener?.onSelectCountChanged(selectedIds.size)
            }

        } else {
            checkbox.gone()
        }

        val op1 = holder.getView<TextView>(R.id.op1)
        val op2 = holder.getView<TextView>(R.id.op2)
        val llCountdown = holder.getView<LinearLayout>(R.id.llCountdown)
        // Rows are recycled, so the buttons and the countdown are hidden first and each status
        // branch shows only what it needs.
        op1.gone()
        op2.gone()
        llCountdown.gone()
        val ordersActions = SecKillOrderActions(mFragment)
        // On the after-sale tab, the label comes from oasStatus instead; an unmatched value keeps
        // the generic after-sale text. The return skips the order-status branches, so these rows
        // never get buttons or a countdown.
        if (fragmentOrderStatus == SecKillOrderStatus.AFTER_SALE) {
            tvStatus.setText("售后")
            val status: Int? = item.oasStatus
            if (status == SaleAfterStatusEnum.WAIT_AUDIT.value) {
                tvStatus.setText("待审核")
            } else if (status == SaleAfterStatusEnum.WAIT_SEND_BACK.value) {
                tvStatus.setText("待寄回商品")
            } else if (status == SaleAfterStatusEnum.WAIT_REFUND.value) {
                tvStatus.setText("待退款")
            } else if (status == SaleAfterStatusEnum.DONE.value) {
                tvStatus.setText("已完成")
            } else if (status == SaleAfterStatusEnum.REFUND_FAIL.value) {
                tvStatus.setText("审核失败")
            } else if (status == SaleAfterStatusEnum.CANCELED.value) {
                tvStatus.setText("已取消")
            }
            return
        }

        // An order waiting for payment shows both buttons: op1 starts payment with the code, total
        // and creation time, and op2 asks to cancel.
        if (item.orderStatus == SecKillOrderStatus.WAIT_PAY.value) {
            tvStatus.setText("待付款")
            op1.visible()
            op2.visible()
            op1.setText("去付款")
            op2.setText("取消订单")
            op1.singleClick {
                ordersActions.startPayment(item.orderCode,item.orderTotal, null,item.createdTime)
            }
            op2.singleClick {
                ordersActions.askCancelOrder(item.orderId)
            }

        } else if (item.orderStatus == SecKillOrderStatus.WAIT_OPEN.value) {
            tvStatus.setText("待开奖")
            op2.visible()
            op2.setText("取消订单")
            op2.singleClick {
                ordersActions.askCancelOrder(item.orderId)
            }

            // The draw time is parsed at minute precision. If now is 10:00:00 and orderWinTime
            // ends in "10:30", the timer gets 1,800,000 ms. A time that cannot be parsed, or one
            // already past, leaves the countdown hidden.
            val time: Long = System.currentTimeMillis()
            val timeDate: Date? = DateUtils.parseDate(item.orderWinTime, "yyyy-MM-dd HH:mm")
            val endTime = timeDate?.time
            if (endTime != null && endTime > time) {
                llCountdown.visible()
                val tvCountdownTitle = holder.getView<TextView>(R.id.countdownTitle)
                val countdownTimer = holder.getView<CountDownTimerView>(R.id.countdownTimer)

                tvCountdownTitle.setText("距开奖剩余：")
                countdownTimer.setDownTime(endTime - time)
                countdownTimer.startTimer()
                // When the countdown ends, the refresh event lets whoever listens reload the list,
                // so the order's new status is shown.
                countdownTimer.setDownTimerListener {
                    // 时间到了，刷新一下列表吧
                    postRefreshEvent()
                }
            }
        } else if (item.orderStatus == SecKillOrderStatus.WAIT_SEND.value) {
            tvStatus.setText("待发货")
        } else if (item.orderStatus == SecKillOrderStatus.WAIT_RECEIVE.value) {
            // An order waiting for receipt offers confirm receipt on op1 and logistics tracking by
            // expNo on op2.
            tvStatus.setText("待收货")
            op1.visible()
            op2.visible()
            op1.setText("确认收货")
            op2.setText("查看物流")
            op1.singleClick {
                ordersActions.askConfirmReceipt(item.orderId)
            }
            op2.singleClick {
                ordersActions.trackLogistics(item.expNo)
            }
        } else if (item.orderStatus == SecKillOrderStatus.DONE.value) {
            tvStatus.setText("已完成")
        } else if (item.orderStatus == SecKillOrderStatus.WAIT_EVALUATE.value) {
            tvStatus.setText("已完成")
        } else if (item.orderStatus == SecKillOrderStatus.FAIL_REFUND.value) {
            tvStatus.setText("秒杀失败-已退款")
        } else if (item.orderStatus == SecKillOrderStatus.SECKILL_FAIL_WAIT_REFUND.value) {
            tvStatus.setText("秒杀失败-待退款")
        } else if (item.orderStatus == SecKillOrderStatus.CLOSED_UN_PAY.value ||
            item.orderStatus == SecKillOrderStatus.CLOSED_PAY.value
        ) {
            tvStatus.setText("交易关闭")
        } else if (item.orderStatus == SecKillOrderStatus.AFTER_SALE.value) {
            tvStatus.setText("售后")
        }
    }

    /**
     * Posts to the default bus; what a refresh does is up to its subscribers.
     */
    private fun postRefreshEvent() {
        EventBus.getDefault().post(SecKillOrderRefreshEvent())
    }

    /**
     * Receives the number of selected ids after each change or selectAll call.
     */
    interface OrderCheckListener {
        fun onSelectCountChanged(count: Int)
    }
}
