/*
 * Shows one ordinary order's details, fetched by id through NormalOrderVM, and offers the actions
 * that fit its status. initData reads the id, starts the load and observes the view model's
 * LiveData. Each detail emission runs bindOrderDetail, which fills the views and switches the
 * buttons, payment section and countdowns on orderStatus. Button taps go to a NormalOrderActions
 * instance, and success results from the view model cause a reload plus a NormalOrderRefreshEvent,
 * which leads back into bindOrderDetail. Two timers run here: the CountDownTimerView for the
 * unpaid window and the countDownTimer field for automatic receipt, and onDestroy stops both.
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
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.NormalOrderDetailEntity
import com.dortalor.tuanpin.entity.NormalOrderRefreshEvent
import com.dortalor.tuanpin.entity.enums.NormalOrderStatus
import com.dortalor.tuanpin.entity.enums.PayWayEnum
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.widget.CountDownTimerView
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.NormalOrderVM
import app.order.NormalOrderActions
import app.ui.host.StatusHost
import app.util.DateUtils
import app.util2.CommonUtils
import app.util2.ImageUtils
import app.util2.TextFormatter
import org.greenrobot.eventbus.EventBus

class NormalOrderDetailActivity : AppActivity(), StatusHost {

    /**
     * Created anew on every bindOrderDetail call, so it is null until the first detail has been
     * bound; the button lambdas call it with ?. for that reason.
     */
    private var presenter: NormalOrderActions? = null
    /**
     * Filled from the intent in initData and reused for every reload, cancel and confirm call; it
     * stays empty only if the activity finishes at once.
     */
    private var orderId: String = ""

    // 通过 ViewModel 管理数据
    private val viewModel: NormalOrderVM by lazy {
        // Scoped to this activity through ViewModelProvider, so the instance and its LiveData are
        // shared by every observer registered in initData.
        ViewModelProvider(this)[NormalOrderVM::class.java]
    }

    /**
     * Gives StatusHost the layout_status view that holds the content and error states.
     */
    override fun getStatusLayout(): StatusLayout = findViewById<StatusLayout>(R.id.layout_status)

    override fun getLayoutId(): Int = R.layout.activity_normal_order_detail

    override fun initData() {
        // Reads the same "KEY_ORDER_ID" extra that start() writes; a missing extra becomes an
        // empty string through orEmpty.
        orderId = intent.getStringExtra("KEY_ORDER_ID").orEmpty()
        // A blank id closes the screen before any observer is registered or any request is sent.
        if (orderId.isBlank()) {
            finish()
            return
        }

        // The load is started before the observers are attached; LiveData still hands its latest
        // value to an observer once it becomes active, so the first result is not lost.
        showLoadingDialog()

        // 加载订单详情
        viewModel.loadOrderDetail(orderId)

        // 观察订单详情数据
        viewModel.orderDetailLiveData.observe(this) { data ->
            dismissLoadingDialog()
            // Binding runs before showContent, so the content view appears already filled.
            bindOrderDetail(data)
            showContent()
        }

        // 观察操作结果
        viewModel.apiResultLiveData.observe(this) { result ->
            showToast(result.msg)
            // A successful action changes the order, so the detail is fetched again, and this
            // observer's emission comes back through orderDetailLiveData to rebind the screen.
            showLoadingDialog()
            viewModel.loadOrderDetail(orderId)  // 重新加载订单详情
            // Posted on the default EventBus so that any subscriber holding an order list can
            // refresh as well.
            EventBus.getDefault().post(NormalOrderRefreshEvent())  // 更新订单页面
        }

        // 观察订单更新结果
        viewModel.confirmResult.observe(this) { result ->
            showToast(result.msg)
            // Handled the same way as apiResultLiveData: reload this order, then notify
            // subscribers.
            showLoadingDialog()
            viewModel.loadOrderDetail(orderId)  // 重新加载订单详情
            EventBus.getDefault().post(NormalOrderRefreshEvent())  // 发送更新事件
        }

        // 错误处理：操作错误
        viewModel.confirmError.observe(this) { dataResult ->
            dismissLoadingDialog()
            // Action errors only show a toast; the content already on screen stays as it is.
            showToast(dataResult.errorMessage)
        }

        // 错误处理：加载错误，可重试
        viewModel.generalError.observe(this) { dataResult ->
            dismissLoadingDialog()
            // Load errors switch to the network error state, whose retry callback shows the dialog
            // and repeats the same loadOrderDetail request.
            showToast(dataResult.errorMessage)
            showNetworkError {
                showLoadingDialog()
                viewModel.loadOrderDetail(orderId)  // 重新加载订单详情
            }
        }
    }

    override fun initListener() {
        // Only the copy label goes through the shared onClick; the bottom buttons get their own
        // handlers in bindOrderDetail.
        setOnClickListener(findViewById<TextView>(R.id.tv_copy))
    }

    @SingleClick
    override fun onClick(view: View?) {
        if (view == findViewById<TextView>(R.id.tv_copy)) {
            // Copies the text shown in tv_orderNo, which bindOrderDetail sets to orderCode.
            CommonUtils.copyToClipboard(this, findViewById<TextView>(R.id.tv_orderNo).text.toString())
            showToast("复制成功")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both timers are stopped here so that no tick or finish callback touches views or
        // finishes the activity after destruction.
        findViewById<CountDownTimerView>(R.id.countdownTimer)?.stopTimer()
        countDownTimer?.cancel()
    }

    /**
     * 绑定普通订单详情
     */
    private fun bindOrderDetail(data: NormalOrderDetailEntity) {
        // The new instance replaces any earlier one; the lambdas bound below read the field when
        // they run, not when they are set.
        presenter = NormalOrderActions(this)

        // 加载商品图
        ImageUtils.loadImage(
            this,
            findViewById<NiceImageView>(R.id.iv_goods),
            data.goodImage
        )
        // 商品标题
        findViewById<TextView>(R.id.tv_goods_title).text = data.goodsName

        // 商品描述
        findViewById<TextView>(R.id.tv_goods_desc).text = data.gsName

        // 设置订单总额、价格、支付金额的显示
        val totalPrice = TextFormatter.buildYuanPriceSpan(data.orderTotal,12)
        // tv_total, tv_price and tv_pay are all built from orderTotal with size argument 12.
        val payment = TextFormatter.buildYuanPriceSpan(data.orderTotal,12)

        findViewById<TextView>(R.id.tv_total).text = totalPrice
        findViewById<TextView>(R.id.tv_price).text = totalPrice
        findViewById<TextView>(R.id.tv_pay).text = payment

        // 设置地址信息
        val addressLayout = findViewById<View>(R.id.layout_order_address)
        val tvName = addressLayout.findViewById<TextView>(R.id.tv_name)
        val tvPhone = addressLayout.findViewById<TextView>(R.id.tv_phone)
        val tvAddress = addressLayout.findViewById<TextView>(R.id.tv_address)
        val tvLabel = addressLayout.findViewById<ShapeTextView>(R.id.tv_tag)

        tvName.text = data.orderAddressVO?.oaName
        tvPhone.text = data.orderAddressVO?.oaPhone
        // District and detail are joined with no separator.
        tvAddress.text = data.orderAddressVO?.oaDistrict + data.orderAddressVO?.oaDetail

        // The tag chip is hidden when the label is null or blank and shown with its text
        // otherwise.
        if (data.orderAddressVO?.oaLabel.isNullOrBlank()) {
            tvLabel.gone()
        } else {
            tvLabel.text = data.orderAddressVO?.oaLabel
            tvLabel.visible()
        }

        // 设置订单信息
        findViewById<TextView>(R.id.tv_orderNo).text = data.orderCode
        findViewById<TextView>(R.id.tv_remark).text = data.orderRemark
        findViewById<TextView>(R.id.tv_orderTime).text = data.createdTime
        findViewById<TextView>(R.id.tv_pay_time).text = data.paymentVO?.paymentTime
        // The pay-way text compares the string paymentType with enum constant names; a null or
        // unmatched value gives an empty label.
        findViewById<TextView>(R.id.tv_sum).text = "￥" + data.paymentVO?.paymentValue
        // 支付方式（如微信、支付宝、银行卡、余额）
        findViewById<TextView>(R.id.tv_pay_way).text = when (data.paymentVO?.paymentType) {
            PayWayEnum.SAND_WX_LITE.name -> "微信支付"
            PayWayEnum.SAND_ALI_PAY_H5.name -> "支付宝支付"
            PayWayEnum.SAND_BANK_PAY.name -> "银行卡支付"
            PayWayEnum.BALANCE.name -> "余额支付"
            else -> ""
        }

        // 隐藏/显示特定布局
        findViewById<LinearLayout>(R.id.ll_openTime).gone()  // 隐藏付款倒计时布局
        findViewById<CountDownTimerView>(R.id.countdownTimer).stopTimer()
        findViewById<TextView>(R.id.tv_receipt_time).gone()  // 隐藏自动收货倒计时

        // 显示订单信息布局
        findViewById<ShapeLinearLayout>(R.id.ll_order_info).visible()

        // 按钮可见性设置
        findViewById<TextView>(R.id.btn1).gone()
        findViewById<TextView>(R.id.btn2).gone()
        // ll_bottom is shown by default; WAIT_SEND, DONE and the closed branch hide it again.
        findViewById<LinearLayout>(R.id.ll_bottom).visible()

        // 更新订单状态相关信息
        when (data.orderStatus) {
            NormalOrderStatus.WAIT_PAY.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待付款"
                findViewById<TextView>(R.id.tv_pay_tip).text = "应付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_wait_pay)
                // Unpaid orders have no payment record, so the payment block is hidden.
                findViewById<LinearLayout>(R.id.ll_pay_body).gone()
                findViewById<TextView>(R.id.btn1).visible()
                findViewById<TextView>(R.id.btn2).visible()

                // 绑定去付款按钮点击事件
                findViewById<TextView>(R.id.btn1).singleClick {
                    // The amount is passed as a string, together with orderCode, orderPoint and
                    // createdTime.
                    presenter?.startPayment(
                        data.orderCode,
                        data.orderTotal.toString(),
                        data.orderPoint,
                        data.createdTime
                    )
                }

                // 绑定取消订单按钮点击事件
                findViewById<TextView>(R.id.btn2).singleClick {
                    presenter?.askCancelOrder(orderId)
                }

                // 更新按钮文本
                findViewById<TextView>(R.id.btn1).text = "去付款"
                findViewById<TextView>(R.id.btn2).text = "取消订单"

                // 下单后 10 分钟内显示付款倒计时
                val now = System.currentTimeMillis()
                // Example: created 12:00:00 and now 12:04:00 give 12:10:00 minus now, so 360000 ms
                // (6 minutes) remain; if parseDate yields null the base becomes 0L and the window
                // has long passed.
                val createDate = DateUtils.parseDate(data.createdTime, "yyyy-MM-dd HH:mm:ss")
                val createdTimeMillis = createDate?.time ?: 0L

                // The countdown starts only while the 600000 ms window is open; after that no
                // countdown is shown.
                if (createdTimeMillis + 10 * 60 * 1000 > now) {
                    findViewById<LinearLayout>(R.id.ll_openTime).visible()
                    findViewById<CountDownTimerView>(R.id.countdownTimer).setDownTime(
                        createdTimeMillis + 10 * 60 * 1000 - now
                    )
                    findViewById<CountDownTimerView>(R.id.countdownTimer).startTimer()
                    // When the unpaid window runs out, lists are told to refresh and this screen
                    // closes instead of reloading.
                    findViewById<CountDownTimerView>(R.id.countdownTimer).setDownTimerListener {
                        EventBus.getDefault().post(NormalOrderRefreshEvent())
                        finish()
                    }
                }
            }

            NormalOrderStatus.WAIT_SEND.value -> {
                // 待发货状态
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待发货"
                findViewById<TextView>(R.id.tv_pay_tip).text = "实付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_wait_send)
                // The payment block is shown only when paymentTime is non-blank.
                if (data.paymentVO?.paymentTime.isNullOrBlank()) {
                    findViewById<LinearLayout>(R.id.ll_pay_body).gone()
                } else {
                    findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                }
                findViewById<LinearLayout>(R.id.ll_bottom).gone()
            }

            NormalOrderStatus.WAIT_RECEIVE.value -> {
                // 待收货状态
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待收货"
                findViewById<TextView>(R.id.tv_pay_tip).text = "实付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_wait_receive)

                findViewById<TextView>(R.id.btn1).visible()
                findViewById<TextView>(R.id.btn2).visible()
                // 绑定确认收货按钮点击事件
                findViewById<TextView>(R.id.btn1).singleClick {
                    presenter?.askConfirmReceipt(orderId)
                }

                // 绑定查看物流按钮点击事件
                findViewById<TextView>(R.id.btn2).singleClick {
                    // Logistics lookup uses expNo, while confirm receipt uses the screen's
                    // orderId.
                    presenter?.trackLogistics(data.expNo)
                }
                findViewById<TextView>(R.id.btn1).text = "确认收货"
                findViewById<TextView>(R.id.btn2).text = "查看物流"
                // 启动收货倒计时
                startReceiptCountdown(data.expressTime)

                if (data.paymentVO?.paymentTime.isNullOrBlank()) {
                    findViewById<LinearLayout>(R.id.ll_pay_body).gone()
                } else {
                    findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                }
            }

            NormalOrderStatus.DONE.value -> {
                // 已完成状态
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单已完成"
                findViewById<TextView>(R.id.tv_pay_tip).text = "实付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_done)
                if (data.paymentVO?.paymentTime.isNullOrBlank()) {
                    findViewById<LinearLayout>(R.id.ll_pay_body).gone()
                } else {
                    findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                }
                findViewById<LinearLayout>(R.id.ll_bottom).gone()
            }

            else -> {
                // 其他状态（如交易关闭）
                findViewById<TextView>(R.id.tv_orderStatus).text = "交易关闭"
                findViewById<TextView>(R.id.tv_pay_tip).text = "应付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_closed)
                findViewById<LinearLayout>(R.id.ll_bottom).gone()
                if (data.paymentVO?.paymentStatus == "1") {
                    findViewById<LinearLayout>(R.id.ll_pay_body).visible()
                } else {
                    findViewById<LinearLayout>(R.id.ll_pay_body).gone()
                }
            }
        }
    }


    /**
     * Holds the receipt timer so onDestroy can cancel it; it stays null unless
     * startReceiptCountdown created one.
     */
    private var countDownTimer: CountDownTimer? = null

    // 启动收货倒计时：发货后 15 天自动确认收货
    private fun startReceiptCountdown(expressTime: String?) {
        // The label is made visible before the window check, so it shows even when no timer
        // starts.
        findViewById<TextView>(R.id.tv_receipt_time).visible()

        val createDate = DateUtils.parseDate(expressTime, "yyyy-MM-dd HH:mm:ss")
        // Example: shipped 1,296,000,000 ms (15 days) ago or earlier means the deadline has passed
        // and no timer is created; a null parse result becomes 0L, which also lands in that case.
        var countDownTime = createDate?.time ?: 0L

        val now = System.currentTimeMillis()

        if (countDownTime + 15 * 24 * 60 * 60 * 1000 > now) {
            // The value changes from the shipping time to the milliseconds left until the 15-day
            // deadline, which is the duration the timer needs.
            countDownTime = countDownTime + 15 * 24 * 60 * 60 * 1000 - now

            // Ticks once per second, and each tick rewrites the label with the remaining time
            // formatted by DateUtils.formatDays.
            countDownTimer = object : CountDownTimer(countDownTime, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    countDownTime = millisUntilFinished
                    findViewById<TextView>(R.id.tv_receipt_time).text =
                        "还剩${DateUtils.formatDays(countDownTime)}自动确认"
                }

                override fun onFinish() {
                    countDownTime = 0L
                    // At zero only a refresh event is posted; the screen stays open and is not
                    // reloaded here.
                    EventBus.getDefault().post(NormalOrderRefreshEvent())
                }
            }
            countDownTimer!!.start()
        }
    }

    companion object {
        fun start(context: Context, orderId: String) {
            val intent = Intent(context, NormalOrderDetailActivity::class.java)
            // The key must match the one read in initData, or the screen finishes right away.
            intent.putExtra("KEY_ORDER_ID", orderId)
            context.startActivity(intent)
        }
    }
}
