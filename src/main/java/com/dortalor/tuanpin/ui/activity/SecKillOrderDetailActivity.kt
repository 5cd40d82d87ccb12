/*
 * Shows one seckill order and the actions its status allows, and reloads the order after each
 * change. initData reads the order id from the intent and subscribes to the two view models.
 * onResume requests the order, and each result goes through bindOrder, which resets all
 * status-dependent views and then turns on the text, buttons and countdowns of the current
 * orderStatus. The blind box block either lists boxes from BlindVM or inflates a status panel
 * chosen by associatedStatus; opening a box sets pendingBlindBoxOpen so the later blindBox result
 * shows a dialog. Cancel, confirm and open each trigger a reload, and cancel and confirm also post
 * SecKillOrderRefreshEvent.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.hjq.shape.layout.ShapeLinearLayout
import com.hjq.shape.view.ShapeTextView
import com.shehuan.niv.NiceImageView
import com.dortalor.base.widget.view.DrawableTextView
import com.dortalor.base.widget.view.PressAlphaTextView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.BlindBoxEntity
import com.dortalor.tuanpin.entity.SecKillOrderDetailEntity
import com.dortalor.tuanpin.entity.SecKillOrderRefreshEvent
import com.dortalor.tuanpin.entity.enums.BlindBoxEnum
import com.dortalor.tuanpin.entity.enums.PayWayEnum
import com.dortalor.tuanpin.entity.enums.SecKillOrderStatus
import com.dortalor.tuanpin.extension.format
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.adapter.BlindBoxPreviewAdapter
import com.dortalor.tuanpin.ui.widget.CountDownTimerView
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.BlindVM
import com.dortalor.tuanpin.viewmodel.SecKillOrderVM
import app.dialog.BlindBoxDialog
import app.order.SecKillOrderActions
import app.ui.host.StatusHost
import app.util.DateUtils
import app.util2.CommonUtils
import app.util2.ImageUtils
import app.util2.TextFormatter
import org.greenrobot.eventbus.EventBus

/**
 * 秒杀订单详情页。
 */
class SecKillOrderDetailActivity : AppActivity(), StatusHost {

    /** 盲盒图片 */
    private var blindBoxImage: NiceImageView? = null

    /** 盲盒名称 */
    private var blindBoxNameView: TextView? = null

    /** 倒计时 */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Found once in initView. bindOrder hides it on every bind, and only updateAfterSaleButton
     * shows it again.
     */
    private var applyAfterSaleView: PressAlphaTextView? = null
    /**
     * Set only by the open tap in the ASSOCIATED panel and cleared only in the blindBox observer.
     * It tells a fresh open, which shows BlindBoxDialog, apart from a plain load for the TURN_ON
     * panel, which only fills the name and image.
     */
    private var pendingBlindBoxOpen = false
    /**
     * Latest order from the detail observer, stored before bindOrder runs, because
     * loadBlindBoxGoods and updateAfterSaleButton read this field rather than taking the order as
     * a parameter.
     */
    private var orderDetail: SecKillOrderDetailEntity? = null

    /** 订单操作 */
    private var payActions: SecKillOrderActions? = null

    /** 订单 ViewModel */
    private val orderViewModel: SecKillOrderVM by lazy {
        // Both view models come from ViewModelProvider scoped to this activity and are created
        // lazily on first access in initData.
        ViewModelProvider(this)[SecKillOrderVM::class.java]
    }

    /** 盲盒 ViewModel */
    private val blindViewModel: BlindVM by lazy {
        ViewModelProvider(this)[BlindVM::class.java]
    }

    /** 订单ID */
    private var orderId = ""
    override fun getStatusLayout(): StatusLayout = findViewById(R.id.layout_status)

    override fun getLayoutId(): Int = R.layout.activity_sec_kill_order_detail

    /**
     * The page starts in the empty state until the first order arrives and the detail observer
     * calls showContent. Only tv_more and tv_copy are routed through onClick; the order buttons
     * get singleClick lambdas in bindOrder.
     */
    override fun initView() {
        showEmpty()
        applyAfterSaleView = findViewById(R.id.tv_apply_after_sale)
        setOnClickListener(findViewById(R.id.tv_more), findViewById(R.id.tv_copy))
    }

    override fun initData() {
        // A missing extra becomes "", which the blank check treats the same as an empty id, so the
        // screen finishes before any observer is registered.
        orderId = intent.getStringExtra(KEY_ORDER_ID).orEmpty()
        if (orderId.isBlank()) {
            finish()
            return
        }

        // ----- Order data -----
        orderViewModel.orderDetail.observe(this) { order ->
            dismissLoadingDialog()
            // The loading dialog opened by goods, open or retry flows is closed here before
            // binding.
            showContent()
            orderDetail = order
            bindOrder(order)
        }

        // ----- Order mutations -----
        orderViewModel.cancelResult.observe(this) { res ->
            showToast(res.msg)
            // After a cancel, the page goes back to the empty state and refetches. The event lets
            // any SecKillOrderRefreshEvent subscriber reload its own data.
            showEmpty()
            orderViewModel.loadOrderDetail(orderId)
            EventBus.getDefault().post(SecKillOrderRefreshEvent())
        }
        // Confirm receipt follows the same steps as cancel: toast, empty state, reload, refresh
        // event.
        orderViewModel.confirmResult.observe(this) { res ->
            showToast(res.msg)
            showEmpty()
            orderViewModel.loadOrderDetail(orderId)
            EventBus.getDefault().post(SecKillOrderRefreshEvent())
        }
        // Answer to loadRedirect, which the goods-row tap in bindOrder starts after opening the
        // loading dialog that this closes.
        orderViewModel.redirect.observe(this) { res ->
            dismissLoadingDialog()
            SecKillGoodsDetailActivity.start(this, res.saId, res.goodsId, res.recentTime)
        }

        // ----- Loading / error channels -----

        orderViewModel.confirmError.observe(this) { ex ->
            dismissLoadingDialog()
            // A confirm failure only closes the dialog and shows the message; the page keeps its
            // current content.
            showToast(ex.errorMessage)
        }

        // A general failure replaces the content with a network error view. Its retry action
        // returns to the empty state and requests the order again.
        orderViewModel.generalError.observe(this) { e ->
            showToast(e.errorMessage)
            dismissLoadingDialog()
            showNetworkError {
                showEmpty()
                orderViewModel.loadOrderDetail(orderId)
            }
        }

        // ----- Blind box -----
        blindViewModel.blindBoxes.observe(this) { response ->
            if (response.isNullOrEmpty()) {
                // A null or empty list hides the whole blind box card; otherwise the horizontal
                // preview is rebuilt from the new list.
                gone(findViewById(R.id.cl_blindBox))
            }else{
                visible(findViewById(R.id.cl_blindBox))
                showBlindBoxPreview(response)
            }

        }
        // Results come from fetchBlindBox in loadBlindBoxGoods. The name and image views were set
        // when the TURN_ON panel was inflated, so the safe calls skip them if that panel was never
        // built.
        blindViewModel.blindBox.observe(this) { res ->
            dismissLoadingDialog()
            // Example flow: a tap on iv_open sets the flag and calls openBlindBox. openResult then
            // reloads the order. If the reloaded order is TURN_ON, loadBlindBoxGoods fetches the
            // box, and this branch shows the dialog once and clears the flag.
            if (pendingBlindBoxOpen) {
                BlindBoxDialog(this, res).show()
                pendingBlindBoxOpen = false
            }
            blindBoxNameView?.text = res.blindName
            ImageUtils.loadImage(this, blindBoxImage, res.blindShowImage)
            // This replaces the empty click handler that showBlindBoxStatus put on the frame, so
            // tapping the panel opens this box's detail.
            findViewById<FrameLayout>(R.id.fl_blindBox_status).singleClick { BlindBoxDetailActivity.start(this, res) }
        }

        // The loading dialog opened here stays up until the reloaded order reaches the detail
        // observer. bindOrder then rebuilds the blind box panel for the new associatedStatus.
        blindViewModel.openResult.observe(this) {
            showLoadingDialog()
            orderViewModel.loadOrderDetail(
                orderId,
            )
        }
        // Failures of the open or fetch calls leave the page as it is and only report the message.
        blindViewModel.error.observe(this) { e ->
            dismissLoadingDialog()
            showToast(e.errorMessage)
        }

        // A failure loading the preview list hides the blind box card instead of leaving a stale
        // list.
        blindViewModel.listError.observe(this) { e ->
            dismissLoadingDialog()
            gone(findViewById(R.id.cl_blindBox))
            showToast(e.errorMessage)
        }
    }

    @SingleClick
    override fun onClick(v: View?) {
        // Each branch compares the clicked view with a fresh lookup by id. findViewById returns
        // the same instance each time, so the equality matches the tapped view.
        when (v) {
            findViewById<DrawableTextView>(R.id.tv_more) -> {
                BlindBoxActivity.start(this)
            }

            findViewById<TextView>(R.id.tv_copy) -> {
                // Copies the displayed order number, which bindOrder set from orderCode.
                CommonUtils.copyToClipboard(this, findViewById<TextView>(R.id.tv_orderNo).text.toString())
                showToast("复制成功")
            }
        }
    }

    /**
     * Stops the header countdown and the receipt timer, so their callbacks (finish, refresh
     * events, text updates) do not run after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<CountDownTimerView>(R.id.countdownTimer)?.stopTimer()
        countDownTimer?.cancel()
    }

    /**
     * Refetching on every resume means that returning from payment, after-sale or blind box
     * screens shows the current status. Each result rebinds the whole page.
     */
    override fun onResume() {
        super.onResume()
        orderViewModel.loadOrderDetail(orderId)
    }

    private fun showBlindBoxPreview(response: List<BlindBoxEntity>) {
        // The decoration is built on every call but added only when none is attached. This runs
        // for each non-empty list result, and adding it each time would stack the dividers.
        val mItemDecoration = DividerItemDecoration(getContext(), LinearLayoutManager.HORIZONTAL)
        mItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.item_decoration_vertical)!!)
        if (findViewById<RecyclerView>(R.id.rv_blindBox).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.rv_blindBox).addItemDecoration(mItemDecoration)
        }
        // The layout manager and a new adapter are set on each call. Tapping an item opens the
        // detail of the box at that position.
        findViewById<RecyclerView>(R.id.rv_blindBox).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val adapter = BlindBoxPreviewAdapter(response)
        findViewById<RecyclerView>(R.id.rv_blindBox).adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
                BlindBoxDetailActivity.start(
                    this@SecKillOrderDetailActivity,
                    adapter.getItem(position),
                )
            }
        })
    }

    /**
     * Runs for every detail result. It first resets each status-dependent view to a hidden
     * default, and then only the matching branch turns its parts on; without the reset, buttons
     * and timers from an earlier status would stay visible.
     */
    private fun bindOrder(order: SecKillOrderDetailEntity) {
        bindBlindBoxSection(order)

        // A new actions object is created on each bind. The button lambdas below reach it through
        // the payActions field.
        payActions = SecKillOrderActions(this)

        val clGoods = findViewById<ConstraintLayout>(R.id.cl_goods)
        val ivGoodsIcon = findViewById<NiceImageView>(R.id.iv_goods_icon)
        val tvGoodsName = findViewById<TextView>(R.id.tv_goods_name)
        val tvGoodsGuige = findViewById<TextView>(R.id.tv_goods_guige)
        val tvPrice = findViewById<TextView>(R.id.tv_goods_price)

        // The redirect uses the session id and the first goods id, with empty strings passed when
        // either is missing.
        clGoods.singleClick {
            showLoadingDialog()
            orderViewModel.loadRedirect(order.sessionId.orEmpty(), order.orderGoods?.get(0).let { g -> g?.goodsId.orEmpty() })
        }
        // ----- Goods -----
        val orderGoods = order.orderGoods?.takeIf { it.isNotEmpty() }?.get(0)
        ImageUtils.loadImage(this, ivGoodsIcon, orderGoods?.goodsIcon)
        tvGoodsName.text = orderGoods?.goodsName
        tvGoodsGuige.text = orderGoods?.gsName
        // Every amount on the page goes through buildYuanSpan with the same RUPEE_SIZE_SP value.
        tvPrice.text = TextFormatter.buildYuanSpan(orderGoods?.orderGoodsPrice, RUPEE_SIZE_SP)
        findViewById<TextView>(R.id.tv_pay).text = TextFormatter.buildYuanSpan(order.orderTotal, RUPEE_SIZE_SP)
        findViewById<TextView>(R.id.tv_freightCharge).text = TextFormatter.buildYuanSpan(order.orderPostage, RUPEE_SIZE_SP)

        // ----- Address -----
        val tvOrderAddressName = findViewById<View>(R.id.layout_order_address).findViewById<TextView>(R.id.tv_order_address_name)
        val tvOrderPhone = findViewById<View>(R.id.layout_order_address).findViewById<TextView>(R.id.tv_order_phone)
        val tvOrderAddress = findViewById<View>(R.id.layout_order_address).findViewById<TextView>(R.id.tv_order_address)
        val tvOrderTag = findViewById<View>(R.id.layout_order_address).findViewById<ShapeTextView>(R.id.tv_tag)

        tvOrderAddressName.text = order.oaName
        tvOrderPhone.text = order.oaPhone
        // District and detail are joined with no separator, and a missing part becomes empty.
        tvOrderAddress.text = "${order.oaDistrict.orEmpty()}${order.oaDetail.orEmpty()}"
        // The label chip is shown only when oaLabel has non-blank text.
        if (order.oaLabel.isNullOrBlank()) {
            gone(tvOrderTag)
        } else {
            tvOrderTag.text = order.oaLabel
            visible(tvOrderTag)
        }

        // ----- Order meta -----
        findViewById<TextView>(R.id.tv_orderNo).text = order.orderCode
        findViewById<TextView>(R.id.tv_remark).text = order.orderRemark
        findViewById<TextView>(R.id.tv_orderTime).text = order.createdTime
        // A payStatus of "1" labels the total as paid; any other value labels it as due.
        findViewById<TextView>(R.id.tv_pay_tip).text = if (order.payStatus == "1") "实付款" else "应付款"

        // ----- After-sale / refund -----

        applyAfterSaleView?.text = if (order.isApplyAfterSale == true) "已申请" else "申请售后"
        // The refund sum is built by string concatenation. These two fields are seen only in the
        // branches that make ll_status_refund visible.
        findViewById<TextView>(R.id.tv_refund_sum).text = "￥" + order.refundValue
        findViewById<TextView>(R.id.tv_refund_time).text = order.refundTime

        // ----- Reset sections and buttons -----
        gone(findViewById<LinearLayout>(R.id.ll_openTime))
        // Both countdowns are stopped before any branch may start a new one, so timers from the
        // previous bind cannot keep running or fire.
        findViewById<CountDownTimerView>(R.id.countdownTimer).stopTimer()
        gone(findViewById<TextView>(R.id.tv_receipt_time))
        countDownTimer?.cancel()
        gone(findViewById<ShapeLinearLayout>(R.id.ll_status_refund))
        visible(findViewById<ShapeLinearLayout>(R.id.ll_order_info))
        gone(findViewById<LinearLayout>(R.id.ll_pay_body))

        // The after-sale entry and both buttons start hidden, and the bottom bar starts visible;
        // each branch then shows only what its status uses.
        applyAfterSaleView?.let { gone(it) }
        gone(findViewById<TextView>(R.id.btn1))
        gone(findViewById<TextView>(R.id.btn2))
        visible(findViewById<LinearLayout>(R.id.ll_bottom))

        // Matches against the value strings of SecKillOrderStatus. Anything not listed, including
        // WAIT_EVALUATE and DONE, falls to the last branch and is shown as completed.
        when (order.orderStatus) {
            SecKillOrderStatus.WAIT_PAY.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待付款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.seckill_order_wait_pay)
                visible(findViewById<TextView>(R.id.btn1))
                visible(findViewById<TextView>(R.id.btn2))

                // Payment gets the order code, the total and createdTime, with null as the third
                // argument.
                findViewById<TextView>(R.id.btn1).singleClick { payActions?.startPayment(order.orderCode, order.orderTotal, null, order.createdTime) }
                findViewById<TextView>(R.id.btn2).singleClick { payActions?.askCancelOrder(orderId) }

                findViewById<TextView>(R.id.btn1).text = "去付款"
                findViewById<TextView>(R.id.btn2).text = "取消订单"

                // The payment window is ten minutes from createdTime. Example: created at 12:00:00
                // and viewed at 12:04:30 leaves 330000 ms. If the window has passed or the date
                // does not parse, the countdown row stays hidden. When the countdown ends, the
                // screen posts a refresh event and closes.
                val parse = DateUtils.parseDate(order.createdTime, "yyyy-MM-dd HH:mm:ss")
                val now = System.currentTimeMillis()
                parse?.let {
                    findViewById<TextView>(R.id.tv_cdTime).text = "剩余时间："
                    val downTime = it.time + 10 * 60 * 1000
                    if (downTime > now) {
                        visible(findViewById<LinearLayout>(R.id.ll_openTime))
                        val timer = findViewById<CountDownTimerView>(R.id.countdownTimer)
                        timer.setDownTime(downTime - now)
                        timer.startTimer()
                        timer.setDownTimerListener {
                            EventBus.getDefault().post(SecKillOrderRefreshEvent())
                            finish()
                        }
                    }
                }
            }

            // A waiting-for-draw order can only be cancelled. The countdown runs to orderWinTime
            // and ends the same way as the payment countdown.
            SecKillOrderStatus.WAIT_OPEN.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待开奖"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.seckill_order_wait_open)
                visible(findViewById<TextView>(R.id.btn2))
                findViewById<TextView>(R.id.btn2).singleClick { payActions?.askCancelOrder(orderId) }
                findViewById<TextView>(R.id.btn2).text = "取消订单"
                showPayInfo(order)
                val now = System.currentTimeMillis()
                // This pattern has no seconds field, unlike the other date parses in this class.
                val winTime = DateUtils.parseDate(order.orderWinTime, "yyyy-MM-dd HH:mm")
                if (winTime != null && winTime.time > now) {
                    visible(findViewById<LinearLayout>(R.id.ll_openTime))
                    findViewById<TextView>(R.id.tv_cdTime).text = "距开奖剩余："
                    val timer = findViewById<CountDownTimerView>(R.id.countdownTimer)
                    timer.setDownTime(winTime.time - now)
                    timer.startTimer()
                    timer.setDownTimerListener {
                        EventBus.getDefault().post(SecKillOrderRefreshEvent())
                        finish()
                    }
                }
            }

            // An order waiting to ship has no bottom bar; only the after-sale entry can appear.
            SecKillOrderStatus.WAIT_SEND.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待发货"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.seckill_order_wait_send)
                showPayInfo(order)
                gone(findViewById<LinearLayout>(R.id.ll_bottom))
                updateAfterSaleButton(true)
            }

            // While waiting for receipt, btn1 confirms receipt and btn2 opens logistics for expNo.
            // The auto-confirm countdown starts from deliveryTime.
            SecKillOrderStatus.WAIT_RECEIVE.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单待收货"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.seckill_order_wait_receive)
                showPayInfo(order)
                visible(findViewById<TextView>(R.id.btn1))
                visible(findViewById<TextView>(R.id.btn2))

                findViewById<TextView>(R.id.btn1).singleClick { payActions?.askConfirmReceipt(orderId) }
                findViewById<TextView>(R.id.btn2).singleClick { payActions?.trackLogistics(order.expNo) }
                findViewById<TextView>(R.id.btn1).text = "确认收货"
                findViewById<TextView>(R.id.btn2).text = "查看物流"
                startReceiptCountdown(order.deliveryTime)
                updateAfterSaleButton(true)
            }

            // The refunded and pending-refund states differ only in whether the refund panel is
            // shown.
            SecKillOrderStatus.FAIL_REFUND.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "秒杀失败-已退款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.status_404)
                gone(findViewById<LinearLayout>(R.id.ll_bottom))
                visible(findViewById<ShapeLinearLayout>(R.id.ll_status_refund))
            }

            SecKillOrderStatus.SECKILL_FAIL_WAIT_REFUND.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "秒杀失败-待退款"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.status_404)
                gone(findViewById<LinearLayout>(R.id.ll_bottom))
                gone(findViewById<ShapeLinearLayout>(R.id.ll_status_refund))
            }

            // Both closed states share one branch. The refund panel depends only on payStatus
            // being "1".
            SecKillOrderStatus.CLOSED_UN_PAY.value, SecKillOrderStatus.CLOSED_PAY.value -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "交易关闭"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.status_404)
                if (order.payStatus == "1") {
                    visible(findViewById<ShapeLinearLayout>(R.id.ll_status_refund))
                }else{
                    gone(findViewById<ShapeLinearLayout>(R.id.ll_status_refund))
                }
                gone(findViewById<LinearLayout>(R.id.ll_bottom))
            }

            else -> {
                findViewById<TextView>(R.id.tv_orderStatus).text = "订单已完成"
                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.status_200)
                showPayInfo(order)
                gone(findViewById<LinearLayout>(R.id.ll_bottom))
                // In the completed state, the after-sale entry appears only if a request already
                // exists. Its tap then opens the refund detail.
                if (order.isApplyAfterSale == true) updateAfterSaleButton(true)
            }
        }
    }

    /**
     * 显示盲盒
     */

    private fun bindBlindBoxSection(order: SecKillOrderDetailEntity) {
        // orderBbPrice decides whether the blind box block is shown. When it is shown, tv_total
        // gets orderAmount and tv_blindBoxPrice gets the formatted box price.
        if (order.orderBbPrice ?: 0f > 0f) {
            visible(findViewById<LinearLayout>(R.id.ll_blindBox_about))
            findViewById<TextView>(R.id.tv_total).text = TextFormatter.buildYuanSpan(order.orderAmount, RUPEE_SIZE_SP)
            findViewById<TextView>(R.id.tv_blindBoxPrice).text = TextFormatter.buildYuanSpan(format(order.orderBbPrice), RUPEE_SIZE_SP)
            // In these four statuses the per-order status panel is shown; in any other status the
            // preview list is loaded instead.
            if (order.orderStatus == SecKillOrderStatus.WAIT_SEND.value ||
                order.orderStatus == SecKillOrderStatus.WAIT_RECEIVE.value ||
                order.orderStatus == SecKillOrderStatus.WAIT_EVALUATE.value ||
                order.orderStatus == SecKillOrderStatus.DONE.value
            ) {
                showBlindBoxStatus(order)
            } else {
                showBlindBoxGroup()
            }
        }else{
            gone(findViewById<LinearLayout>(R.id.ll_blindBox_about))
        }


    }

    /**
     * 显示盲盒信息
     */
    private fun showBlindBoxGroup() {
        // The list result reaches the blindBoxes observer, which shows or hides cl_blindBox and
        // fills the RecyclerView.
        blindViewModel.loadBlindBoxList()
        visible(findViewById<Group>(R.id.group_blindBox))
        gone(findViewById<FrameLayout>(R.id.fl_blindBox_status))
    }


    private fun showBlindBoxStatus(order: SecKillOrderDetailEntity) {
        gone(findViewById<Group>(R.id.group_blindBox))
        visible(findViewById<FrameLayout>(R.id.fl_blindBox_status))
        // bindOrder runs on every reload (onResume, after cancel, confirm or open). Clearing the
        // container keeps inflated status views from stacking up; a wait timer in them is stopped.
        findViewById<FrameLayout>(R.id.fl_blindBox_status).findViewById<CountDownTimerView>(R.id.timer)?.stopTimer()
        findViewById<FrameLayout>(R.id.fl_blindBox_status).removeAllViews()
        // Clears any click left by an earlier blindBox result, so only a later TURN_ON load sets
        // it again.
        findViewById<FrameLayout>(R.id.fl_blindBox_status).singleClick { }
        // Compared with BlindBoxEnum names. Any other value leaves the frame empty, with no panel
        // and no click.
        when (order.associatedStatus) {
            BlindBoxEnum.TO_BE_ASSOCIATED.name -> {
                // Inflated with a null parent and then added, so each bind adds exactly one panel
                // to the cleared frame.
                val view = LayoutInflater.from(this).inflate(R.layout.include_order_blind_box_wait, null)
                findViewById<FrameLayout>(R.id.fl_blindBox_status).addView(view)
                val timer = view.findViewById<CountDownTimerView>(R.id.timer)
                // The wait window is six minutes from updatedTime. Example: updated at 10:00:00
                // and viewed at 10:02:00 gives 240000 ms. When it runs out, the page reloads to
                // get the new status. This branch also writes the shared tv_cdTime label.
                val parse = DateUtils.parseDate(order.updatedTime, "yyyy-MM-dd HH:mm:ss")

                val now = System.currentTimeMillis()
                parse?.let {
                    findViewById<TextView>(R.id.tv_cdTime).text = "剩余时间："
                    val downTime = it.time + 6 * 60 * 1000
                    if (downTime > now) {
                        timer.setDownTime(downTime - now)
                        timer.startTimer()
                        timer.setDownTimerListener {
                            showEmpty()
                            orderViewModel.loadOrderDetail(orderId)
                        }
                    }
                }
            }

            BlindBoxEnum.ASSOCIATED.name -> {
                val view = LayoutInflater.from(this).inflate(R.layout.include_order_blind_box_associate, null)
                findViewById<FrameLayout>(R.id.fl_blindBox_status).addView(view)
                // The flag is set before the request so the blindBox result that follows the
                // reload knows to show the dialog. orderId is asserted non-null here.
                view.findViewById<ImageView>(R.id.iv_open).singleClick {
                    pendingBlindBoxOpen = true
                    blindViewModel.openBlindBox(order.orderId!!)
                }
            }

            BlindBoxEnum.TURN_ON.name -> {
                val view = LayoutInflater.from(this).inflate(R.layout.include_order_blind_box, null)
                findViewById<FrameLayout>(R.id.fl_blindBox_status).addView(view)
                // These references let the blindBox observer fill this panel when fetchBlindBox
                // answers.
                blindBoxNameView = view.findViewById(R.id.tv_title)
                blindBoxImage = view.findViewById(R.id.iv_goods_icon)
                loadBlindBoxGoods()
            }
        }
    }

    /**
     * 加载盲盒
     */
    private fun loadBlindBoxGoods() {
        // Takes the goodsId of the last item whose goodsOrg is "2". For example, items with
        // goodsOrg "1" and then "2" give the second item's id. With no such item, the preview list
        // is shown instead.
        var goodsId: String? = ""
        for (order in orderDetail?.orderGoods!!) {
            if (order.goodsOrg == "2") goodsId = order.goodsId
        }
        if (goodsId.isNullOrBlank()) {
            showBlindBoxGroup()
        } else {
            showLoadingDialog()
            blindViewModel.fetchBlindBox(goodsId)
        }
    }

    /**
     * 布局支付相关信息
     */
    private fun showPayInfo(entity: SecKillOrderDetailEntity?) {
        // Payment details appear only when payStatus is "1". payPlatform is matched by PayWayEnum
        // name to a label, and unknown platforms get an empty label.
        entity?.run {
            if (entity.payStatus == "1") {
                visible(findViewById<LinearLayout>(R.id.ll_pay_body))
               findViewById<TextView>(R.id.tv_sum).text = "￥" + orderTotal
               findViewById<TextView>(R.id.tv_pay_time).text = entity.payTime
               findViewById<TextView>(R.id.tv_pay_way).text = if ((entity.payPlatform == PayWayEnum.SAND_WX_LITE.name) || (entity.payPlatform == PayWayEnum.WX_APP_PAY.name)) {
                   "微信支付"
               } else if ((entity.payPlatform == PayWayEnum.SAND_ALI_PAY_H5.name)) {
                   "支付宝支付"
               } else if ((entity.payPlatform == PayWayEnum.SAND_BANK_PAY.name)) {
                   "银行卡支付"
               } else if ((entity.payPlatform == PayWayEnum.BALANCE.name)) {
                   "余额支付"
               } else {
                   ""
               }
            }
        }

    }

    private fun updateAfterSaleButton(allowAfterSale: Boolean) {
        // The entry is shown when the order allows after-sale or already has a request; the
        // parameter is not part of this check. A tap opens the refund detail if a request exists,
        // and otherwise opens SaleAfterActivity with the flag, the order and a one-item list
        // holding its id.
        if (orderDetail?.allowAfterSale == true || orderDetail?.isApplyAfterSale == (true)) {
            applyAfterSaleView?.let { visible(it) }
            applyAfterSaleView?.singleClick {
                if (orderDetail?.isApplyAfterSale == true) {
                    RefundOrderDetailActivity.start(this, orderId)
                } else {
                    SaleAfterActivity.start(this, allowAfterSale, orderDetail, arrayListOf(orderDetail?.orderId.orEmpty()))
                }
            }
        }
    }


    /**
     * 开启倒计时定时器
     */
    private fun startReceiptCountdown(createdAt: String?) {
        // The label is made visible before the date is parsed.
        visible(findViewById(R.id.tv_receipt_time))
        val parsed = DateUtils.parseDate(createdAt, "yyyy-MM-dd HH:mm:ss")
        val now = System.currentTimeMillis()
        parsed?.let {
            // The deadline is fifteen days after the given time; 1296000000 ms still fits in Int.
            // Example: delivered on the 1st at 09:00, the deadline is the 16th at 09:00, and the
            // label updates each second with formatDays of the remaining time.
            val deadline = it.time + 15 * 24 * 60 * 60 * 1000
            if (deadline > now) {
                var downTimeForView = deadline - now  // 用于显示的时间
                // Kept in countDownTimer so the next bindOrder and onDestroy can cancel it.
                // onFinish only posts the refresh event and does not reload this page.
                countDownTimer = object : CountDownTimer(downTimeForView, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        downTimeForView = millisUntilFinished  // 更新用于显示的时间
                        findViewById<TextView>(R.id.tv_receipt_time).text =
                            "还剩" + DateUtils.formatDays(downTimeForView) + "自动确认"
                    }

                    override fun onFinish() {
                        downTimeForView = 0  // 计时结束时可以设置一个默认值
                        EventBus.getDefault().post(SecKillOrderRefreshEvent())
                    }
                }.start()
            }
        }

    }

    /**
     * KEY_ORDER_ID is the one key shared by start and initData.
     */
    companion object Navigator {
        /** 订单 ID 传参 key */
        private const val KEY_ORDER_ID = "KEY_ORDER_ID"

        /**
         * Size value passed with every amount to TextFormatter.buildYuanSpan.
         */
        private const val RUPEE_SIZE_SP = 12

        /**
         * 启动秒杀订单详情页。
         *
         * @param context 上下文
         * @param orderId 订单 ID
         */
        fun start(context: Context, orderId: String) {
            // The order id travels as a string extra under KEY_ORDER_ID; a blank id makes the
            // opened page finish at once.
            context.startActivity(
                Intent(context, SecKillOrderDetailActivity::class.java)
                    .putExtra(KEY_ORDER_ID, orderId),
            )
        }
    }
}
