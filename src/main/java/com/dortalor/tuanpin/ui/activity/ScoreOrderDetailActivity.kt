/*
 * Shows one order's details, fetched by id through ScoreVM, and switches the status text, buttons
 * and countdowns to match the order status. initData reads the id, starts the fetch and observes
 * the view model. Each detail emission calls bindOrderDetail, which first resets the shared views
 * and then lets one status branch show again what it needs. Submit and confirm results refetch the
 * detail and post ScoreOrderRefreshEvent so other subscribers can reload. There are two countdown
 * paths: CountDownTimerView for the 10-minute payment window, and a CountDownTimer held in
 * receiptTimer for the resale and receipt deadlines; onDestroy stops the first and cancels the
 * second.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import app.order.ScoreOrderActions
import app.ui.host.StatusHost
import app.util.DateUtils
import app.util2.CommonUtils
import app.util2.ImageUtils
import app.util2.TextFormatter
import com.hjq.shape.layout.ShapeLinearLayout
import com.hjq.shape.view.ShapeTextView
import com.shehuan.niv.NiceImageView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.ScoreOrderDetailEntity
import com.dortalor.tuanpin.entity.ScoreOrderRefreshEvent
import com.dortalor.tuanpin.entity.enums.PayWayEnum
import com.dortalor.tuanpin.entity.enums.ScoreOrderStatus
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.widget.CountDownTimerView
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.ScoreVM
import org.greenrobot.eventbus.EventBus

class ScoreOrderDetailActivity : AppActivity() ,StatusHost {
    override fun getLayoutId(): Int = R.layout.score_order_activity_detail

    /** 注入 ViewModel */
    private val scoreVM: ScoreVM by lazy {
        // Scoped to this activity, so every observer below watches the same ScoreVM instance, and
        // that instance survives configuration changes.
        ViewModelProvider(this)[ScoreVM::class.java]
    }

    /** 动作托管 */
    private var actions: ScoreOrderActions? = null

    /**
     * Gives StatusHost its StatusLayout, looked up by id in this screen's layout.
     */
    override fun getStatusLayout(): StatusLayout =
        findViewById(R.id.layout_status)

    /**
     * Empty until initData reads the extra. Fetch, cancel and confirm-receipt all use this id,
     * while the resale screen gets the entity's own orderId.
     */
    private var orderId: String = ""
    /**
     * Holds the ShipAutoConfirmTimer or ReceiptAutoConfirmTimer that a countdown method last
     * started, so onDestroy can cancel it.
     */
    private var receiptTimer: CountDownTimer? = null
    private val presetIds = listOf("1504286493309452291", "1504286493309452292", "1504286493309452293")

    companion object {
        // Sets the KEY_ORDER_ID extra under the same key initData reads; passing a blank id makes
        // the screen close at once.
        fun start(context: Context, orderId: String) {
            val intent = Intent(context, ScoreOrderDetailActivity::class.java)
            intent.putExtra("KEY_ORDER_ID", orderId)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        orderId = intent.getStringExtra("KEY_ORDER_ID") ?: ""

        // A missing or blank id ends the activity before any fetch starts or any observer is
        // registered.
        if (orderId.isBlank()) {
            finish()
            return
        }

        // The dialog is dismissed by the scoreOrderDetail, confirmError or generalError observers.
        // The refetches after submit or confirm do not show it again.
        showLoadingDialog()
        scoreVM.fetchOrderDetail(orderId)

        // Every emission, including those from the refetches below, rebinds the whole screen
        // through bindOrderDetail.
        scoreVM.scoreOrderDetail.observe(this) { detail ->
            dismissLoadingDialog()
            bindOrderDetail(detail)
            showContent()
        }

        // After a submit, this screen reloads and ScoreOrderRefreshEvent is posted so other
        // subscribers reload too; confirmResult does the same.
        scoreVM.submitResult.observe(this) { result ->
            showToast(result.msg)
            scoreVM.fetchOrderDetail(orderId)
            EventBus.getDefault().post(ScoreOrderRefreshEvent())
        }

        scoreVM.confirmResult.observe(this) { result ->
            showToast(result.msg)
            scoreVM.fetchOrderDetail(orderId)
            EventBus.getDefault().post(ScoreOrderRefreshEvent())
        }

        // A confirm error only toasts, and the current content stays on screen.
        scoreVM.confirmError.observe(this) {
            dismissLoadingDialog()
            showToast(it.errorMessage)
        }

        // Any other error also switches to the network-error state. Its retry shows the dialog
        // again and refetches the same orderId.
        scoreVM.generalError.observe(this) {
            dismissLoadingDialog()
            showToast(it.errorMessage)
            showNetworkError { showLoadingDialog(); scoreVM.fetchOrderDetail(orderId) }
        }
    }

    /** 开始自动确认发货倒计时（单位：毫秒） */
    private fun startReceiptCountdown(updatedTime: String?) {
        // The label is made visible even when the date is null or the deadline has passed; in
        // those cases no timer starts and the label keeps whatever text it already had.
        findViewById<TextView>(R.id.tv_receipt_time).visible()
        // Expects the yyyy-MM-dd HH:mm:ss pattern. When parseDate yields null, no countdown is
        // started.
        val date = DateUtils.parseDate(updatedTime, "yyyy-MM-dd HH:mm:ss")
        val now = System.currentTimeMillis()
        if (date != null) {
            // The deadline is 24 h after updatedTime: 24*60*60*1000 = 86,400,000 ms. For example,
            // updated at 10:00:00 with now at 15:30:00 gives diff = 66,600,000 ms (18.5 h).
            val endTime = date.time + 24 * 60 * 60 * 1000
            if (endTime > now) {
                val diff = endTime - now
                // start() returns the timer itself, so receiptTimer holds the running
                // ShipAutoConfirmTimer, which rewrites tv_receipt_time every second.
                receiptTimer = ShipAutoConfirmTimer(diff,this).start()
            }
        }
    }

    /** 开始自动确认收货倒计时（单位：毫秒） */
    private fun startExpressCountdown(updatedTime: String?) {
        findViewById<TextView>(R.id.tv_receipt_time).visible()
        val date = DateUtils.parseDate(updatedTime, "yyyy-MM-dd HH:mm:ss")
        val now = System.currentTimeMillis()
        if (date != null) {
            // Fifteen days is 1,296,000,000 ms, which still fits in Int (max 2,147,483,647) before
            // it is added to the Long date.time. For example, an expressTime 14 days ago leaves
            // diff of about 86,400,000 ms.
            val endTime = date.time + 15 * 24 * 60 * 60 * 1000
            if (endTime > now) {
                val diff = endTime - now
                // This path uses ReceiptAutoConfirmTimer, whose label text is formatted with
                // DateUtils.formatDays.
                receiptTimer = ReceiptAutoConfirmTimer(diff,this).start()
            }
        }
    }



    /**
     * Fills every section from one detail entity, then picks a status branch. It runs on each
     * scoreOrderDetail emission, so it must not leave behind any view state from the previous
     * status.
     */
    private fun bindOrderDetail(orderDetailVo: ScoreOrderDetailEntity) {
        /************* 商品信息 *************/

        actions = ScoreOrderActions(this)
        ImageUtils.loadImage(this,findViewById<NiceImageView>(R.id.iv_goods),orderDetailVo.goodImage)
        findViewById<TextView>(R.id.tv_goods_title).text = orderDetailVo.goodsName
        findViewById<TextView>(R.id.tv_goods_desc).text =  orderDetailVo.gsName

        // total and pay are built from the same points and amount and differ only in highlight
        // color; total fills both tv_total and tv_price.
        var total= TextFormatter.buildPointsSpan(context,orderDetailVo.orderPoint,orderDetailVo.orderTotal,context.resources.getColor(R.color.color_FFA60E))
        var pay= TextFormatter.buildPointsSpan(context,orderDetailVo.orderPoint,orderDetailVo.orderTotal,context.resources.getColor(R.color.color_FF6A6A))
        findViewById<TextView>(R.id.tv_total).text = total
        findViewById<TextView>(R.id.tv_price).text = total
        findViewById<TextView>(R.id.tv_pay).text = pay

        /************* 收货信息 *************/
        val orderAddressVo: ScoreOrderDetailEntity.OrderAddressVO? = orderDetailVo.orderAddressVO
        findViewById<View>(R.id.layout_order_address).findViewById<TextView>(R.id.tv_name).text = orderAddressVo?.oaName
        findViewById<View>(R.id.layout_order_address).findViewById<TextView>(R.id.tv_phone).text = orderAddressVo?.oaPhone
        findViewById<View>(R.id.layout_order_address).findViewById<TextView>(R.id.tv_address).text = orderAddressVo?.oaDistrict + orderAddressVo?.oaDetail
        val tag = orderAddressVo?.oaLabel

        val tvTag: ShapeTextView =findViewById<View>(R.id.layout_order_address).findViewById(R.id.tv_tag)
        // The tag chip is hidden when the label is null, empty or whitespace only.
        if (tag.isNullOrBlank()) {
            tvTag.gone()
        } else {
            tvTag.text = tag
            tvTag.visible()
        }
        /************* 订单信息 *************/
        findViewById<TextView>(R.id.tv_orderNo).text = orderDetailVo.orderCode
        findViewById<TextView>(R.id.tv_remark).text = orderDetailVo.orderRemark
        findViewById<TextView>(R.id.tv_orderTime).text = orderDetailVo.createdTime
        findViewById<TextView>(R.id.tv_pay_time).text = orderDetailVo.paymentVO?.paymentTime
        findViewById<TextView>(R.id.tv_sum).text = "￥"+orderDetailVo.paymentVO?.paymentValue


        /************* 支付方式 *************/
        val str = when (orderDetailVo.paymentVO?.paymentType) {
            // Matches paymentType against the enum constant names as strings. A null paymentVO or
            // any other value leaves tv_pay_way empty.
            PayWayEnum.SAND_WX_LITE.name -> "微信支付"
            PayWayEnum.SAND_ALI_PAY_H5.name -> "支付宝支付"
            PayWayEnum.SAND_BANK_PAY.name -> "银行卡支付"
            PayWayEnum.BALANCE.name -> "余额支付"
            else -> ""
        }
        findViewById<TextView>(R.id.tv_pay_way).text = str

        /************* 操作按钮 *************/


        findViewById<LinearLayout>(R.id.ll_openTime).gone()
        // Resets the views that any branch may change: the payment countdown is stopped and
        // hidden, the receipt text and both buttons are hidden, and the bottom bar is shown. A
        // rebind after a status change therefore starts from a clean state.
        findViewById<CountDownTimerView>(R.id.countdownTimer).stopTimer()
        findViewById<TextView>(R.id.tv_receipt_time).gone()

        findViewById<ShapeLinearLayout>(R.id.ll_order_info).visible()

        findViewById<TextView>(R.id.btn1).gone()
        findViewById<TextView>(R.id.btn2).gone()
        findViewById<LinearLayout>(R.id.ll_bottom).visible()

        // The first matching status wins. Any value not listed, including unknown ones, falls
        // through to the closed-trade branch.
        when {
            (orderDetailVo.orderStatus == ScoreOrderStatus.WAIT_PAY.value) -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待付款"
                findViewById<TextView>(R.id.tv_pay_tip).text = "应付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.score_icon_order_detail_wait_pay)
                // In this state the payment-details block is hidden whatever paymentTime holds.
                findViewById<LinearLayout>(R.id.ll_pay_body).gone()

                findViewById<TextView>(R.id.btn1).visible()
                findViewById<TextView>(R.id.btn2).visible()
                findViewById<TextView>(R.id.btn1).singleClick {
                    // actions is assigned at the start of every bindOrderDetail call, so a click
                    // always reaches the instance made by the latest bind.
                    actions?.startPayment(
                        orderDetailVo.orderCode,
                        orderDetailVo.orderTotal.toString(),
                        orderDetailVo.orderPoint,
                        orderDetailVo.createdTime
                    )
                }
                findViewById<TextView>(R.id.btn2).singleClick  { actions?.askCancelOrder(orderId) }
                findViewById<TextView>(R.id.btn1).text = "去付款"
                findViewById<TextView>(R.id.btn2).text = "取消订单"

                // The payment window is 10 minutes from createdTime, i.e. 600,000 ms. For example,
                // created at 12:00:00 with now at 12:03:30 gives setDownTime(390,000). Once the
                // window has passed, ll_openTime stays hidden.
                val orderTime = DateUtils.parseDate(orderDetailVo.createdTime, "yyyy-MM-dd HH:mm:ss")
                val endTime = System.currentTimeMillis()
                orderTime?.let {
                    val openDur = it.time + 10 * 60 * 1000
                    if (openDur > endTime) {
                        findViewById<LinearLayout>(R.id.ll_openTime).visible()
                        findViewById<CountDownTimerView>(R.id.countdownTimer).setDownTime(openDur - endTime)
                        findViewById<CountDownTimerView>(R.id.countdownTimer).startTimer()
                        // When the window runs out, subscribers are told to refresh and this
                        // screen closes instead of rebinding.
                        findViewById<CountDownTimerView>(R.id.countdownTimer).setDownTimerListener {
                            EventBus.getDefault().post(ScoreOrderRefreshEvent())
                            finish()
                        }
                    }
                }
            }

            (orderDetailVo.orderStatus == ScoreOrderStatus.TO_BE_RESELL.value) -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待转卖"
                findViewById<TextView>(R.id.tv_pay_tip).text = "实付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.score_icon_order_detail_wait_sale)

                // Payment details show only when a payment time is present; the same check repeats
                // in the later paid states.
                if (orderDetailVo.paymentVO?.paymentTime.isNullOrBlank()) {
                    findViewById<LinearLayout>(R.id.ll_pay_body).gone()
                } else {
                    findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                }

                findViewById<TextView>(R.id.btn1).visible()
                findViewById<TextView>(R.id.btn1).text = "卖了换钱"
                findViewById<TextView>(R.id.btn1).singleClick {
                    // Passes the entity's orderId together with the goods image, names, points and
                    // total that ResellActivity needs.
                    ResellActivity.start(
                        context,
                        orderDetailVo.orderId,
                        orderDetailVo.goodImage,
                        orderDetailVo.goodsName,
                        orderDetailVo.gsName,
                        orderDetailVo.orderPoint,
                        orderDetailVo.orderTotal
                    )
                }

                // 倒计时（updatedTime 基准 = +24h）
                startReceiptCountdown(  orderDetailVo.updatedTime)
            }

            (orderDetailVo.orderStatus == ScoreOrderStatus.RESELLING.value) -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单转卖中"
                findViewById<TextView>(R.id.tv_pay_tip).text = "实付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.score_icon_order_detail_selling)
                if (orderDetailVo.paymentVO?.paymentTime.isNullOrBlank()) {
                    findViewById<LinearLayout>(R.id.ll_pay_body).gone()
                } else {
                    findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                }

                // tv_receipt_time is reused here as a static line showing the resale discount,
                // with "--" when there is no resell detail; no timer runs.
                findViewById<TextView>(R.id.tv_receipt_time).visible()
                findViewById<TextView>(R.id.tv_receipt_time).text =
                    "商品以${orderDetailVo.orderResellDetailVO?.discountType ?: "--"}折的价格转卖中"
            }

            (orderDetailVo.orderStatus == ScoreOrderStatus.RESOLD.value) -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单转卖成功"
                findViewById<TextView>(R.id.tv_pay_tip).text = "实付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.score_icon_order_detail_resold)
                if (orderDetailVo.paymentVO?.paymentTime.isNullOrBlank()) {
                    findViewById<LinearLayout>(R.id.ll_pay_body).gone()
                } else {
                    findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                }
                // Resale result card: the discount falls back to "--", while the amount and time
                // are shown exactly as received.
                findViewById<ShapeLinearLayout>(R.id.ll_status_resell).visible()
                findViewById<TextView>(R.id.tv_discount).text = (orderDetailVo.orderResellDetailVO?.discountType ?: "--") + "折"
                findViewById<TextView>(R.id.tv_resell_sum).text = "￥"+ orderDetailVo.orderResellDetailVO?.resellAmount
                findViewById<TextView>(R.id.tv_resell_time).text = orderDetailVo.orderResellDetailVO?.resellTime
            }

            (orderDetailVo.orderStatus == ScoreOrderStatus.WAIT_SEND.value) -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待发货"
                findViewById<TextView>(R.id.tv_pay_tip).text = "实付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.score_icon_order_detail_wait_delivery)
                if (orderDetailVo.paymentVO?.paymentTime.isNullOrBlank()) {
                    findViewById<LinearLayout>(R.id.ll_pay_body).gone()
                } else {
                    findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                }
                // Hiding the bottom bar leaves neither button reachable in this state.
                findViewById<LinearLayout>(R.id.ll_bottom).gone()
            }

            (orderDetailVo.orderStatus == ScoreOrderStatus.WAIT_RECEIVE.value) -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待收货"
                findViewById<TextView>(R.id.tv_pay_tip).text = "实付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.score_icon_order_detail_wait_take)
                findViewById<TextView>(R.id.btn1).visible()
                findViewById<TextView>(R.id.btn2).visible()
                // Receipt confirmation uses the intent's orderId, while logistics tracking uses
                // the entity's expNo.
                findViewById<TextView>(R.id.btn1).singleClick { actions?.askConfirmReceipt(orderId) }
                findViewById<TextView>(R.id.btn2).singleClick { actions?.trackLogistics(orderDetailVo.expNo) }
                findViewById<TextView>(R.id.btn1).text = "确认收货"
                findViewById<TextView>(R.id.btn2).text = "查看物流"

                // 倒计时（expressTime 基准 = +15天）
                startExpressCountdown( orderDetailVo.expressTime)
                if (orderDetailVo.paymentVO?.paymentTime.isNullOrBlank()) {
                    findViewById<LinearLayout>(R.id.ll_pay_body).gone()
                } else {
                    findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                }
            }

            (orderDetailVo.orderStatus == ScoreOrderStatus.DONE.value) -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单已完成"
                findViewById<TextView>(R.id.tv_pay_tip).text = "实付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.score_icon_order_detail_finish)
                if (orderDetailVo.paymentVO?.paymentTime.isNullOrBlank()) {
                    findViewById<LinearLayout>(R.id.ll_pay_body).gone()
                } else {
                    findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                }
                findViewById<LinearLayout>(R.id.ll_bottom).gone()
            }

            else -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "交易关闭"
                findViewById<TextView>(R.id.tv_pay_tip).text = "应付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.score_icon_order_detail_close)
                findViewById<LinearLayout>(R.id.ll_bottom).gone()
                // The payment block shows only when paymentStatus is exactly the string "1"; any
                // other value, or a null paymentVO, hides it.
                if (orderDetailVo.paymentVO?.paymentStatus == "1") {
                    findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                } else {
                    findViewById<LinearLayout>(R.id.ll_pay_body).gone()
                }
            }
        }
    }

    override fun initListeners() {
        // tv_copy is the only view this method registers for onClick.
        setOnClickListener(findViewById<TextView>(R.id.tv_copy))
    }

    @SingleClick
    override fun onClick(view: View?) {
        if (view == findViewById<TextView>(R.id.tv_copy)) {
            // Copies the order number as it is currently displayed, which is the orderCode set by
            // the last bind.
            val no = findViewById<TextView>(R.id.tv_orderNo).text.toString()
            CommonUtils.copyToClipboard(this, no)
            showToast("复制成功")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the payment countdown and cancels receiptTimer, so neither keeps ticking or
        // posting refresh events after the screen is destroyed.
        findViewById<CountDownTimerView>(R.id.countdownTimer)?.stopTimer()
        receiptTimer?.cancel()
    }
}
