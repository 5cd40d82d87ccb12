/*
 * Shows the detail page for one group-buy order, looked up by the order id passed in through
 * start(). initData reads the id, subscribes to the HeyGroupVM LiveData streams and requests the
 * detail; each loaded entity goes through bindOrderDetail, which fills the goods, price, address
 * and payment views, then picks the status panel, buttons and timers from orderStatus. Button taps
 * go to HeyGroupOrderActions. When an action succeeds, the page reloads the detail and posts a
 * HeyGroupOrderRefreshEvent so other screens can refresh. The two countdown timers live across
 * rebinds, so they are stopped before each bind and in onDestroy.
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
import com.hjq.shape.layout.ShapeLinearLayout
import com.hjq.shape.view.ShapeTextView
import com.shehuan.niv.NiceImageView
import com.dortalor.base.widget.view.SmartTextView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import app.util2.ImageUtils
import app.util2.CommonUtils
import app.util2.TextFormatter
import app.order.HeyGroupOrderActions
import app.ui.host.StatusHost
import app.util.DateUtils
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.HeyGroupOrderDetailEntity
import com.dortalor.tuanpin.entity.HeyGroupOrderRefreshEvent
import com.dortalor.tuanpin.entity.enums.HeyGroupOrderStatus
import com.dortalor.tuanpin.extension.format
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.widget.CountDownTimerView
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.HeyGroupVM
import org.greenrobot.eventbus.EventBus

class HeyGroupOrderDetailActivity : AppActivity(), StatusHost {

    companion object {
        private const val KEY_ORDER_ID = "KEY_ORDER_ID"

        /**
         * Puts the order id under KEY_ORDER_ID, which initData reads back; if the id is missing or
         * blank, the activity finishes at once.
         */
        fun start(context: Context, orderId: String) {
            val intent = Intent(context, HeyGroupOrderDetailActivity::class.java)
            intent.putExtra(KEY_ORDER_ID, orderId)
            context.startActivity(intent)
        }
    }

    /**
     * Created on first use, so it is first built in initData; ViewModelProvider keeps the same
     * HeyGroupVM for this activity.
     */
    private val viewModel by lazy { ViewModelProvider(this)[HeyGroupVM::class.java] }
    private var orderId: String = ""
    /**
     * Holds only the receipt countdown made by startReceiptCountdown. The payment countdown runs
     * inside CountDownTimerView instead.
     */
    private var countDownTimer: CountDownTimer? = null
    private var actionHelper: HeyGroupOrderActions? = null

    /**
     * Called again after every successful order action, so the same views may already show an
     * older status. The reset block below must run before the status branch so nothing is left
     * from the previous bind.
     */
    private fun bindOrderDetail(entity: HeyGroupOrderDetailEntity) {
        // Made fresh on every bind, so the click lambdas set below always reach the current
        // helper.
        actionHelper = HeyGroupOrderActions(this)

        val goodsLayout = findViewById<View>(R.id.layout_hey_group_goods)
        val ivGoodsImage = goodsLayout.findViewById<NiceImageView>(R.id.iv_goods_image)
        val txtGoodsName = goodsLayout.findViewById<SmartTextView>(R.id.txt_goods_name)
        val txtPrice = goodsLayout.findViewById<SmartTextView>(R.id.txt_price)
        ImageUtils.loadImage(this, ivGoodsImage, entity.goodUrl)
        txtGoodsName.text = entity.heyName

        // The same span object is shown both as the goods price and as the order total.
        val yuanHolder = TextFormatter.buildYuanSpan(entity.orderAmount, 12)
        txtPrice.text = yuanHolder
        findViewById<TextView>(R.id.tv_total).text = yuanHolder
        findViewById<TextView>(R.id.tv_pay).text = TextFormatter.buildYuanSpan(entity.orderTotal, 12)
        findViewById<TextView>(R.id.tv_freightCharge).text =
            TextFormatter.buildYuanSpan(entity.orderPostage, 12)

        // A null or blank orderPoint shows "0.00". Otherwise the text is parsed to a float and
        // formatted; for example, "12.5" becomes format(12.5f).
        findViewById<TextView>(R.id.tv_scoreDeduction).text =
            entity.orderPoint?.takeIf { it.isNotBlank() }?.let { format(it.toFloatOrNull()) } ?: "0.00"

        val addressLayout = findViewById<View>(R.id.layout_order_address)
        val tvName = addressLayout.findViewById<TextView>(R.id.tv_addressee_name)
        val tvPhone = addressLayout.findViewById<TextView>(R.id.tv_addressee_phone)
        val tvAddress = addressLayout.findViewById<TextView>(R.id.tv_addressee_address)
        val tvImportTag = addressLayout.findViewById<ShapeTextView>(R.id.tv_tag)
        tvName.text = entity.oaName
        tvPhone.text = entity.oaPhone
        tvAddress.text = entity.oaDistrict + entity.oaDetail
        if (entity.oaLabel.isNullOrBlank()) {
            tvImportTag.gone()
        } else {
            tvImportTag.text = entity.oaLabel
            tvImportTag.visible()
        }

        findViewById<TextView>(R.id.tv_orderNo).text = entity.orderCode
        findViewById<TextView>(R.id.tv_remark).text = entity.orderRemark
        findViewById<TextView>(R.id.tv_orderTime).text = entity.createdTime
        findViewById<TextView>(R.id.tv_pay_time).text = entity.paymentTime
        findViewById<TextView>(R.id.tv_sum).text = "￥${entity.paymentValue}"
        findViewById<TextView>(R.id.tv_pay_way).text = "积分支付"
        findViewById<TextView>(R.id.tv_refund_sum).text = "${entity.orderPoint}积分"
        findViewById<TextView>(R.id.tv_refund_time).text = entity.refundTime

        // A paymentStatus of 1 counts as paid and picks the first label. Any other value,
        // including null, picks the second.
        if (entity.paymentStatus == 1) {
            findViewById<TextView>(R.id.tv_pay_tip).text = "实付款"
        } else {
            findViewById<TextView>(R.id.tv_pay_tip).text = "应付款"
        }

        // Resets to a neutral state: the timer row and receipt text are hidden, both timers stop,
        // the refund panel is hidden, order info and the bottom bar are shown, and both buttons
        // are hidden. Each branch below only turns on what its status needs. A status that matches
        // no branch keeps this reset layout.
        findViewById<LinearLayout>(R.id.ll_openTime).gone()
        findViewById<CountDownTimerView>(R.id.countdownTimer)?.stopTimer()
        findViewById<TextView>(R.id.tv_receipt_time).gone()
        countDownTimer?.cancel()
        findViewById<ShapeLinearLayout>(R.id.ll_status_refund).gone()
        findViewById<ShapeLinearLayout>(R.id.ll_order_info).visible()
        findViewById<TextView>(R.id.btn1).gone()
        findViewById<TextView>(R.id.btn2).gone()
        findViewById<LinearLayout>(R.id.ll_bottom).visible()

        when (entity.orderStatus) {
            // Awaiting payment: btn1 starts payment with the order's code, amounts, points and
            // creation time, and btn2 asks to cancel.
            HeyGroupOrderStatus.WAIT_PAY.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_wait_pay)
                findViewById<LinearLayout>(R.id.ll_pay_body).gone()
                findViewById<TextView>(R.id.btn1).visible()
                findViewById<TextView>(R.id.btn2).visible()

                findViewById<TextView>(R.id.btn1).singleClick {
                    actionHelper?.startPayment(
                        entity.orderCode,
                        entity.orderAmount,
                        entity.orderPoint?.toFloatOrNull(),
                        entity.createdTime
                    )
                }
                findViewById<TextView>(R.id.btn2).singleClick {
                    // Cancels through the orderId field taken from the intent, not through an id
                    // in the entity.
                    actionHelper?.askCancelOrder(orderId)
                }

                findViewById<TextView>(R.id.btn1).text = "去付款"
                findViewById<TextView>(R.id.btn2).text = "取消订单"

                // Payment countdown: 10 minutes from order creation
                val parsedDate = DateUtils.parseDate(entity.createdTime, "yyyy-MM-dd HH:mm:ss")
                val now = System.currentTimeMillis()
                if (parsedDate != null) {
                    // The deadline is the creation time plus 600,000 ms. If an order was created
                    // at 12:00:00 and it is now 12:04:00, the timer gets 360,000 ms, which is 6
                    // minutes. When the deadline has passed or the date can't be parsed, the timer
                    // row stays hidden.
                    val diff = parsedDate.time + 10 * 60 * 1000L
                    if (diff > now) {
                        findViewById<LinearLayout>(R.id.ll_openTime).visible()
                        val timer = findViewById<CountDownTimerView>(R.id.countdownTimer)
                        timer.setDownTime(diff - now)
                        timer.startTimer()
                        // At zero, the list is told to refresh and this page closes, because the
                        // unpaid order is no longer payable here.
                        timer.setDownTimerListener { postRefreshAndFinish() }
                    }
                }
            }
            HeyGroupOrderStatus.WAIT_OPEN.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待开团"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_wait_open)
                findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                findViewById<TextView>(R.id.btn2).visible()
                // While waiting for the group to open, only cancelling is offered, so btn1 stays
                // hidden from the reset.
                findViewById<TextView>(R.id.btn2).singleClick {
                    actionHelper?.askCancelOrder(orderId)
                }
                findViewById<TextView>(R.id.btn2).text = "取消订单"
            }
            HeyGroupOrderStatus.FAIL_GROUP.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "拼团失败"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_closed)
                // A failed group shows only the refund panel; order info and the action bar are
                // hidden.
                findViewById<ShapeLinearLayout>(R.id.ll_order_info).gone()
                findViewById<LinearLayout>(R.id.ll_bottom).gone()
                findViewById<ShapeLinearLayout>(R.id.ll_status_refund).visible()
            }
            HeyGroupOrderStatus.WAIT_SEND.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待发货"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_wait_send)
                findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                findViewById<LinearLayout>(R.id.ll_bottom).gone()
            }
            HeyGroupOrderStatus.WAIT_RECEIVE.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待收货"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_wait_receive)
                findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                findViewById<TextView>(R.id.btn1).visible()
                findViewById<TextView>(R.id.btn2).visible()
                // btn1 asks to confirm receipt through the order id, and btn2 opens logistics with
                // the express number.
                findViewById<TextView>(R.id.btn1).singleClick {
                    actionHelper?.askConfirmReceipt(orderId)
                }
                findViewById<TextView>(R.id.btn2).singleClick {
                    actionHelper?.trackLogistics(entity.expNo)
                }
                findViewById<TextView>(R.id.btn1).text = "确认收货"
                findViewById<TextView>(R.id.btn2).text = "查看物流"
                startReceiptCountdown(entity.expressTime)
            }
            HeyGroupOrderStatus.DONE.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单已完成"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_done)
                findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                findViewById<LinearLayout>(R.id.ll_bottom).gone()
            }
            HeyGroupOrderStatus.CLOSED.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "交易关闭"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_closed)
                findViewById<LinearLayout>(R.id.ll_bottom).gone()
                // A closed order shows refund and payment details only if it was paid. An unpaid
                // closed order hides the payment body.
                if (entity.paymentStatus == 1) {
                    findViewById<ShapeLinearLayout>(R.id.ll_status_refund).visible()
                    findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                } else {
                    findViewById<LinearLayout>(R.id.ll_pay_body).gone()
                }
            }
            HeyGroupOrderStatus.LOSS_GROUP.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "流团"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_closed)
                findViewById<LinearLayout>(R.id.ll_bottom).gone()
                findViewById<ShapeLinearLayout>(R.id.ll_status_refund).visible()
            }
        }
    }

    /**
     * Used only when the payment countdown reaches zero. The event tells listeners to reload
     * before this screen goes away.
     */
    private fun postRefreshAndFinish() {
        EventBus.getDefault().post(HeyGroupOrderRefreshEvent())
        finish()
    }

    // Counts down the 15 days after expressTime until receipt is confirmed automatically
    private fun startReceiptCountdown(expressTime: String?) {
        // The text view is made visible even when expressTime can't be parsed; in that case no
        // timer starts and the view keeps its layout text.
        findViewById<TextView>(R.id.tv_receipt_time).visible()
        // 15 days in milliseconds, which is 1,296,000,000.
        val confirmMs = 15 * 24 * 60 * 60 * 1000L
        val parsedDate = DateUtils.parseDate(expressTime, "yyyy-MM-dd HH:mm:ss")
        val now = System.currentTimeMillis()
        if (parsedDate != null) {
            if (parsedDate.time + confirmMs > now) {
                // If the order was shipped 3 days ago, delta is about 12 days. The view then
                // updates once a second with the remaining days formatted by DateUtils.formatDays.
                val delta = parsedDate.time + confirmMs - now
                countDownTimer = object : CountDownTimer(delta, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        findViewById<TextView>(R.id.tv_receipt_time).text =
                            "还剩${DateUtils.formatDays(millisUntilFinished)}自动确认"
                    }

                    override fun onFinish() {
                        // Only posts the refresh event. This page does not reload its own detail
                        // when the timer ends.
                        EventBus.getDefault().post(HeyGroupOrderRefreshEvent())
                    }
                }
                // Any earlier timer was already cancelled in bindOrderDetail, so only one receipt
                // countdown runs at a time.
                countDownTimer?.start()
            }
        }
    }

    private fun onDetailLoaded(entity: HeyGroupOrderDetailEntity) {
        // The loading dialog shown before each request is dismissed here on success. On failure it
        // is dismissed in onActionError or showErrorWithRetry.
        dismissLoadingDialog()
        bindOrderDetail(entity)
        showContent()
    }

    /**
     * Handles results on apiResultData. It shows the server message, then reloads this page's
     * detail and notifies other screens, so the new status is rebound through onDetailLoaded.
     */
    private fun onOrderChangeSuccess(result: ApiResult) {
        showToast(result.msg)
        showLoadingDialog()
        viewModel.requestOrderDetail(orderId)
        EventBus.getDefault().post(HeyGroupOrderRefreshEvent())
    }

    /**
     * Same flow as onOrderChangeSuccess, for results arriving on confirmResult.
     */
    private fun onOrderActionSuccess(result: ApiResult) {
        showToast(result.msg)
        showLoadingDialog()
        viewModel.requestOrderDetail(orderId)
        EventBus.getDefault().post(HeyGroupOrderRefreshEvent())
    }

    /**
     * Errors from confirm actions only show a toast; the page content stays as it was.
     */
    private fun onActionError(e: DataResult.Error) {
        dismissLoadingDialog()
        showToast(e.errorMessage)
    }

    /**
     * General errors, including a failed detail load, switch the status layout to a network-error
     * view whose retry runs reloadOnRetry.
     */
    private fun showErrorWithRetry(e: DataResult.Error) {
        dismissLoadingDialog()
        showToast(e.errorMessage)
        showNetworkError { reloadOnRetry(it) }
    }

    /**
     * The layout parameter is not used; a retry just repeats the detail request.
     */
    private fun reloadOnRetry(layout: StatusLayout) {
        showLoadingDialog()
        viewModel.requestOrderDetail(orderId)
    }

    /**
     * Supplies the status layout that StatusHost uses for the content and network-error views.
     */
    override fun getStatusLayout(): StatusLayout =
        findViewById<StatusLayout>(R.id.layout_status)

    override fun getLayoutId(): Int = R.layout.activity_hey_group_order_detail

    override fun initData() {
        orderId = intent.getStringExtra(KEY_ORDER_ID) ?: ""
        if (orderId.isBlank()) {
            finish()
            return
        }
        // The observers are tied to this activity's lifecycle. Each stream has its own handler, so
        // actions reported on apiResultData and on confirmResult both lead to a reload.
        viewModel.orderDetailData.observe(this) { onDetailLoaded(it) }
        viewModel.apiResultData.observe(this) { onOrderChangeSuccess(it) }
        viewModel.confirmResult.observe(this) { onOrderActionSuccess(it) }
        viewModel.confirmError.observe(this) { onActionError(it) }
        viewModel.generalError.observe(this) { showErrorWithRetry(it) }
        showLoadingDialog()
        viewModel.requestOrderDetail(orderId)
    }

    override fun initListener() {
        // Only the copy button goes through onClick. The status buttons get their handlers in
        // bindOrderDetail.
        setOnClickListener(findViewById<TextView>(R.id.tv_copy))
    }

    @SingleClick
    override fun onClick(v: View?) {
        // Copies whatever order number is shown at the moment, which is the last bound orderCode.
        if (v == findViewById<TextView>(R.id.tv_copy)) {
            CommonUtils.copyToClipboard(this,
            findViewById<TextView>(R.id.tv_orderNo).text.toString())
            showToast("复制成功")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops both countdowns so their callbacks can't update views, post events or call finish
        // after the activity is destroyed.
        findViewById<CountDownTimerView>(R.id.countdownTimer)?.stopTimer()
        countDownTimer?.cancel()
    }
}
