/*
 * Runs the payment page for one order. The order code, amount, points, creation time and order
 * type arrive as Intent extras, and a 10-minute countdown from the creation time decides whether
 * the pay button may proceed. Once observers are bound, the pay-way list is fetched and a balance
 * or points entry is put first. Account data is then fetched to fill in amounts and the default
 * row. The pay button dispatches on the selected row's paymentType to viewModel.pay, and
 * onPayResult opens the success page, launches WeChat, hands a form to the payment SDK or
 * re-checks the order status.
 */
package com.dortalor.tuanpin.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.text.SpannableString
import android.view.KeyEvent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pay.paytypelibrary.base.PayUtil
import com.dortalor.base.BaseDialog
import com.dortalor.base.widget.view.SettingBar
import com.dortalor.base.widget.view.SubmitButton
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.AccountEntity
import com.dortalor.tuanpin.entity.PayCheckEntity
import com.dortalor.tuanpin.entity.PayResultEntity
import com.dortalor.tuanpin.entity.PayWayEntity
import com.dortalor.tuanpin.entity.SandPayEvent
import com.dortalor.tuanpin.entity.WechatPayEvent
import com.dortalor.tuanpin.entity.WechatPayInfo
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.dortalor.tuanpin.entity.enums.PayWayEnum
import com.dortalor.tuanpin.extension.format
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.adapter.PayWayAdapter
import com.dortalor.tuanpin.ui.widget.RunTextView
import com.dortalor.tuanpin.utils.JsonParser
import com.dortalor.tuanpin.viewmodel.PayVM
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import app.dialog.MessageDialog
import app.dialog.ConfirmListener
import dialog.CountdownDialogBuilder
import dialog.InputDialogBuilder
import login.LoginRequired
import pay.PayManager
import app.session.UserSession
import app.util.DateUtils
import app.util2.DebugLog
import app.util2.TextFormatter

/**
 * Suppresses the lint warning for the concatenated strings written into TextViews, such as the
 * remaining-time label.
 */
@SuppressLint("SetTextI18n")
class PayActivity : AppActivity() {

    /**
     * 订单创建时间
     */
    private var createdTime: String? = null

    /**
     * Amount kept as the text from the Intent and parsed where it is compared; callers using
     * toFloatOrNull treat null or non-numeric text as 0.
     */
    private var payValue: String? = null
    /**
     * Read with getFloatExtra and a 0f default, so this is 0 rather than null when the extra is
     * absent.
     */
    private var payPoint: Float? = null

    /**
     * Created only when the pay-way list arrives; before that every payWayAdapter?. call does
     * nothing and selected-row lookups yield null.
     */
    private var payWayAdapter: PayWayAdapter? = null
    /**
     * Lazily obtained from ViewModelProvider scoped to this activity, so the same PayVM backs all
     * observers and pay calls.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(PayVM::class.java) }
    /**
     * Placeholder until initData replaces it with the Intent extra.
     */
    private var orderType: OrderTypeEnum = OrderTypeEnum.ORDINARY
    private var orderCode: String? = null

    // 免支付场景标识：积分商城订单且支付金额不大于0
    private var freePay: Boolean = false

    companion object {

        /**
         * Puts the arguments under the keys that initData reads back, so the key strings must
         * match on both sides.
         */
        @LoginRequired
        @SingleClick
        fun start(
            context: Context, payValue: String?, payPoint: Float?,
            orderCode: String?, createdTime: String?, orderTypeEnum: OrderTypeEnum,
        ) {
            val intent = Intent(context, PayActivity::class.java)
            intent.putExtra("KEY_ORDER_CODE", orderCode)
            intent.putExtra("KEY_CREATED_TIME", createdTime)
            intent.putExtra("KEY_PAY_VALUE", payValue)
            intent.putExtra("KEY_PAY_POINT", payPoint)
            intent.putExtra("KEY_ORDER_TYPE", orderTypeEnum)
            context.startActivity(intent)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_pay

    override fun initData() {
        // Registered before any pay event can arrive; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // The cast throws when the extra is missing, so the page must be opened through start().
        orderType = intent.getSerializableExtra("KEY_ORDER_TYPE") as OrderTypeEnum
        orderCode = intent.getStringExtra("KEY_ORDER_CODE")
        createdTime = intent.getStringExtra("KEY_CREATED_TIME")
        payValue = intent.getStringExtra("KEY_PAY_VALUE")
        payPoint = intent.getFloatExtra("KEY_PAY_POINT", 0f)
        // 积分商城订单金额不大于0时，免支付
        freePay = orderType == OrderTypeEnum.POINT_MALL && (payValue?.toFloatOrNull() ?: 0f) <= 0f
        // Runs after createdTime is read, because the deadline is computed from it.
        startCountDown()
        // Routes the pay button's clicks to onClick below.
        setOnClickListener(findViewById<SubmitButton>(R.id.btn_pay))
    }

    override fun bindObservers() {
        // Throws before any observer is attached, since every pay and checkPay call later relies
        // on orderCode.
        if (orderCode.isNullOrBlank()) {
            throw Exception("订单号为空")
        }
        // Each LiveData is observed with this activity as owner, so results are delivered only
        // while the page is active.
        viewModel.accountData.observe(this, ::onAccountLoaded)
        viewModel.payResult.observe(this, ::onPayResult)
        viewModel.payCheck.observe(this, ::onPayCheckResult)
        viewModel.payWayList.observe(this, ::onPayWaysLoaded)
        // A failed pay-way fetch still builds the list, which then holds only the leading balance
        // or points entry.
        viewModel.payWayError.observe(this) {
            onPayWaysLoaded(null)
        }
        // Confirm errors keep the page open so the user can retry; general errors close it.
        viewModel.confirmError.observe(this) {
            dismissLoadingDialog()
            showToast(it.errorMessage)
        }
        viewModel.generalError.observe(this) {
            dismissLoadingDialog()
            showToast(it.errorMessage)
            finish()
        }
        // The loading dialog stays up through fetchPayWays and the account fetch that loadPayWays
        // starts, and onAccountLoaded dismisses it.
        showLoadingDialog()
        viewModel.fetchPayWays()
    }

    /**
     * 支付回调处理：余额/积分支付跳转支付成功页，其他支付方式按支付类型分发
     */
    private fun onPayResult(result: PayResultEntity?) {
        // Every result path starts by closing the loading dialog that onClick opened.
        dismissLoadingDialog()

        // The selected row comes from selectedPosition, or row 0 when that is null; balance and
        // points payments finish on the server, so result must be non-null here.
        if (payWayAdapter?.data?.get(payWayAdapter?.selectedPosition ?: 0)?.paymentType == PayWayEnum.BALANCE.name ||
            payWayAdapter?.data?.get(payWayAdapter?.selectedPosition ?: 0)?.paymentType == PayWayEnum.SCORE.name
        ) {
            // 余额或积分支付：跳转支付成功页
            PaySucceedActivity.start(this, result!!.orderType, result.paymentTime, result.payPlatform, result.orderId)
            finish()
            return
        }
        // For WeChat app pay, result.form carries the JSON parsed into WechatPayInfo.
        if (payWayAdapter?.data?.get(payWayAdapter?.selectedPosition ?: 0)?.paymentType == PayWayEnum.WX_APP_PAY.name) {
            JsonParser.fromJson<WechatPayInfo>(result?.form, WechatPayInfo::class.java).let {
                if (it != null) {
                    // 预下单返回的支付信息，拉起微信APP支付
                    val errorMessage =
                        PayManager.getInstance(this).payWithWechat(it)
                    // PayManager returns a non-blank message only on failure; the outcome of a
                    // launched payment arrives later through onWechatPayEvent.
                    if (!errorMessage.isNullOrBlank()) {
                        showToast(errorMessage)
                    }
                } else {
                    showToast("获取支付信息失败")
                }
            }
            // No status query here; it waits for the WeChat event instead.
            return
        }
        // All other channels: a non-blank form goes to the payment SDK, otherwise the order status
        // is queried at once.
        if (!result!!.form.isNullOrBlank())
            payByJson(result.form)
        else {
            queryPayStatus()
        }
    }

    private fun payByJson(formData: String?) {
        // JSONObject throws on null or malformed text, and getString throws when product_code is
        // absent.
        val orderJson = JSONObject(formData)
        val productCode = orderJson.getString("product_code")
        DebugLog.infoTagged("orderJson", orderJson.toString())
        DebugLog.infoTagged("productCode", productCode)
        // The product code travels with the handler so it can decide on success whether to launch
        // a mini program.
        PayUtil.CashierPaySingle(this, orderJson.toString(), PayResultHandler(productCode, this))
    }

    /**
     * 加载账户信息完成：更新金额与积分抵扣展示，余额不足时选中第二个支付方式
     */
    private fun onAccountLoaded(accountData: AccountEntity?) {
        // A null account only closes the loading dialog and leaves the display unchanged.
        dismissLoadingDialog()
        accountData?.let { accountEntity ->
            payWayAdapter?.accountData = accountEntity
            refreshPayAmount()
            // The deduct value appears in the label and is also passed as the text to highlight in
            // blue.
            findViewById<SettingBar>(R.id.sb_score).setLeftText(
                TextFormatter.highlightMatches(
                    resources.getColor(R.color.blue2_4),
                    "是否用积分抵扣(可抵扣${accountEntity.pointDeductValue.format()}元)",
                    accountEntity.pointDeductValue.format()
                )
            )

            accountEntity.pointDeductValue?.toFloat()
            try {
                // Applies only with two or more rows, so the single-entry HEY_GROUP or free-pay
                // list is skipped; e.g. payValue 50 against userMoney 30 preselects row 1, the
                // first entry after balance.
                if (payWayAdapter?.itemCount ?: 0 > 1) {
                    if ((payValue?.toFloatOrNull() ?: 0f) > (accountEntity.userMoney?.toFloatOrNull() ?: 0f)) {
                        payWayAdapter?.selectedPosition = 1
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Redraws the rows so the new account data and any changed selection show.
            payWayAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 加载可用支付方式列表完成：在列表前加入余额支付或积分支付
     */
    private fun onPayWaysLoaded(list: List<PayWayEntity>?) {
        val payWays: ArrayList<PayWayEntity>
        // Ordinary paid orders get balance first, then the fetched ways. Any HEY_GROUP order, or a
        // free-pay order such as a POINT_MALL order with payValue "0" or null, gets only the
        // points entry and ignores the fetched list.
        if (orderType != OrderTypeEnum.HEY_GROUP && !freePay) {
            payWays = arrayListOf(PayWayEntity(null, R.drawable.pay_yue, "余额支付", PayWayEnum.BALANCE.name))
            if (!list.isNullOrEmpty()) {
                payWays.addAll(list)
            }
        } else {
            payWays = arrayListOf(PayWayEntity(null, R.drawable.pay_jifen, "积分支付", PayWayEnum.SCORE.name))
        }
        loadPayWays(payWays)
    }

    /**
     * 支付状态复核结果回调
     */
    private fun onPayCheckResult(payCheck: PayCheckEntity?) {
        dismissLoadingDialog()
        // payCheck must be non-null. Status "1" opens the success page using this page's
        // orderType, "2" shows a failure toast, and any other value reports the order as unpaid.
        if (payCheck!!.paymentStatus == "1") {
            PaySucceedActivity.start(this, orderType.name, payCheck.paymentTime, payCheck.paymentType, payCheck.orderId)
            finish()
        } else if (payCheck.paymentStatus == "2") {
            showToast("支付失败")
        } else
            showToast("订单未支付")
    }

    /**
     * 订单支付倒计时：下单后10分钟内可支付
     */
    @SuppressLint("SetTextI18n")
    private fun startCountDown() {

        // When parseDate returns null no timer starts, so remainingMillis stays 0 and the pay
        // button reports a timeout.
        val orderDate = DateUtils.parseDate(createdTime, "yyyy-MM-dd HH:mm:ss")
        val now = System.currentTimeMillis()

        if (orderDate != null) {
            // The deadline is the creation time plus 600,000 ms; e.g. an order created 3 minutes
            // ago leaves 420,000 ms.
            val payDeadlineMs = orderDate.time + (10 * 60 * 1000)

            // A deadline already passed starts no timer and leaves remainingMillis at 0.
            if (payDeadlineMs > now) {
                remainingMillis = payDeadlineMs - now

                // Ticks every second and keeps remainingMillis current for onClick and the
                // back-key dialog.
                countDownTimer = object : CountDownTimer(remainingMillis, 1_000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        remainingMillis = millisUntilFinished
                        // The label gets whole seconds, e.g. 419,600 ms becomes 419 for
                        // formatClock.
                        findViewById<TextView>(R.id.tv_remaining_time).text =
                            "支付剩余时间：${DateUtils.formatClock((remainingMillis / 1000).toInt())}"
                    }

                    override fun onFinish() {
                        // Zero marks the order as expired for onClick and onKeyDown.
                        remainingMillis = 0L
                        DebugLog.infoTagged("tester", "订单超时未支付")
                    }
                }.start()
            }
        }
    }

    /**
     * Cancelled in onDestroy so ticks stop touching views after the page closes.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Milliseconds left to pay; 0 means expired or never started.
     */
    private var remainingMillis = 0L
    private fun refreshPayAmount() {
        // POINT_MALL shows the order's points plus its cash amount, HEY_GROUP shows only
        // resultPoint from the account data, and other orders show payValue beside the currency
        // symbol.
        if (orderType == OrderTypeEnum.POINT_MALL) {
            // 积分商城订单：隐藏人民币符号，展示积分与金额
            findViewById<TextView>(R.id.tv_symbol).gone()
            val runTextView = findViewById<RunTextView>(R.id.tv_sum)
            runTextView.text =
                TextFormatter.buildPointsSpan(this, payPoint, payValue?.toDoubleOrNull(), resources.getColor(R.color.blue2_4))
        } else if (orderType == OrderTypeEnum.HEY_GROUP) {
            findViewById<TextView>(R.id.tv_symbol).gone()
            val runTextView = findViewById<RunTextView>(R.id.tv_sum)
            runTextView.text =
                TextFormatter.buildPointsSpan(
                    this,
                    payWayAdapter?.accountData?.resultPoint,
                    null,
                    resources.getColor(R.color.blue2_4)
                )
        } else {
            findViewById<TextView>(R.id.tv_symbol).visible()
            val runTextView = findViewById<RunTextView>(R.id.tv_sum)
            runTextView.text = payValue
        }
    }

    /**
     * 渲染支付方式列表
     */
    private fun loadPayWays(list: MutableList<PayWayEntity>) {
        // Replaces any earlier adapter each time the list arrives.
        payWayAdapter = PayWayAdapter(0, list)
        findViewById<RecyclerView>(R.id.rv_pay_way).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_pay_way).adapter = payWayAdapter

        // Reselecting the current row does nothing.
        payWayAdapter?.setOnItemClickListener { adapter, view, position ->
            if (payWayAdapter?.selectedPosition != position) {
                // With a zero amount the selection is forced back to row 0, so the first entry
                // stays selected; payValue must be numeric text here.
                if (payValue!!.toFloat() == 0f) {
                    payWayAdapter?.selectedPosition = 0
                } else {
                    payWayAdapter?.selectedPosition = position
                }

                payWayAdapter?.notifyDataSetChanged()
            }
        }

        // Only the recharge view inside a row is registered for child clicks, which open
        // RechargeActivity.
        payWayAdapter?.addChildClickViewIds(R.id.tv_recharge)
        payWayAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_recharge) {
                RechargeActivity.start(this)
            }
        }
        // Account data is fetched only after the adapter exists, so onAccountLoaded can attach it
        // and choose the default row.
        loadPayInfo()
    }

    private fun loadPayInfo() {
        // POINT_MALL fetches without an amount; other orders pass payValue, or an empty string
        // when it is null, with the flag true.
        if (orderType == OrderTypeEnum.POINT_MALL) {
            viewModel.fetchAccountData()
        } else {
            viewModel.fetchAccountData(payValue ?: "", true)
        }
    }

    private fun checkPayPassword(): Boolean {
        // Only an explicit true passes; a null user or flag also opens the set-password dialog and
        // returns false.
        if (UserSession.user?.setPaidPsd != true) {
            showSetPaidPasswordDialog()
            return false
        }
        return true
    }

    private fun showSetPaidPasswordDialog() {
        MessageDialog(this)
            .setMessage("尚未设置支付密码\n请前往设置")
            .onConfirm {
                // Confirming leads to phone verification with the "MOD_PAID_PASSWORD" mode.
                VerifyPhoneActivity.start(this, "MOD_PAID_PASSWORD")
            }
            .show()
    }

    @SingleClick
    override fun onClick(view: View?) {
        // Matched by identity against the pay button looked up again by id.
        when (view) {
            findViewById<SubmitButton>(R.id.btn_pay) -> {
                // 倒计时结束后提示订单超时，关闭弹窗即关闭页面，要求用户重新下单
                if (remainingMillis <= 0L) {
                    MessageDialog(this)
                        .setCallback(FinishOnDialogListener(this))
                        .setMessage("订单已超时，请重新提交")
                        .show()
                    return
                }

                // Dispatches on the selected row's paymentType; a null or unlisted type does
                // nothing.
                when (payWayAdapter?.data?.get(payWayAdapter?.selectedPosition ?: 0)?.paymentType) {
                    PayWayEnum.BALANCE.name -> {
                        // 密码支付
                        if (!checkPayPassword()) return

                        val spannableString: SpannableString
                        // POINT_MALL shows points plus cash in black; other orders show the cash
                        // amount formatted by buildYuanPriceSpan.
                        if (OrderTypeEnum.POINT_MALL == orderType) {
                            spannableString = TextFormatter.buildPointsSpan(
                                this,
                                payPoint,
                                payValue?.toDoubleOrNull(),
                                Color.BLACK
                            )
                        } else
                            spannableString = TextFormatter.buildYuanPriceSpan(payValue?.toFloat().format(), 12)
                        // The entered password is sent with the points-deduct switch state; the
                        // reply comes back through payResult or confirmError.
                        InputDialogBuilder(this@PayActivity).setTitle("余额支付").setAmount(spannableString)
                            .setListener { dialog: BaseDialog?, input: String ->
                                showLoadingDialog()
                                viewModel.pay(
                                    findViewById<Switch>(R.id.switch_scorePay).isChecked,
                                    orderType,
                                    orderCode!!,
                                    PayWayEnum.BALANCE,
                                    input
                                )
                            }.show()
                    }

                    PayWayEnum.SCORE.name -> {
                        // 密码支付
                        if (!checkPayPassword()) return
                        val spannableString: SpannableString
                        // Free-pay orders check userPoint against the order's payPoint; others
                        // check it against resultPoint from the account data. For example, 80
                        // against 100 shows the insufficient-points toast and stops.
                        if (freePay) {
                            // 积分商城免支付订单：校验积分是否足够支付订单积分
                            if ((payWayAdapter?.accountData?.userPoint?.toFloatOrNull() ?: 0f)
                                < (payPoint ?: 0f)
                            ) {
                                showToast("积分不足")
                                return
                            }
                            spannableString = TextFormatter.buildPointsSpan(
                                this,
                                payPoint,
                                payValue?.toDoubleOrNull(),
                                Color.BLACK
                            )
                        } else {
                            if ((payWayAdapter?.accountData?.userPoint?.toFloatOrNull() ?: 0f)
                                < (payWayAdapter?.accountData?.resultPoint ?: 0f)
                            ) {
                                showToast("积分不足")
                                return
                            }
                            spannableString = TextFormatter.buildPointsSpan(
                                this,
                                payWayAdapter?.accountData?.resultPoint,
                                null,
                                Color.BLACK
                            )
                        }

                        InputDialogBuilder(this@PayActivity).setTitle("积分支付")
                            .setAmount(spannableString)
                            .setListener { dialog: BaseDialog?, input: String ->
                                showLoadingDialog()
                                // Sent with PayWayEnum.BALANCE as the pay way and the entered
                                // password as input.
                                viewModel.pay(
                                    findViewById<Switch>(R.id.switch_scorePay).isChecked,
                                    orderType,
                                    orderCode!!,
                                    PayWayEnum.BALANCE, input
                                )
                            }.show()
                    }

                    // These channels ask for no password; the reply arrives in onPayResult, which
                    // routes by the same selected row.
                    PayWayEnum.SAND_WX_LITE.name -> {
                        showLoadingDialog()
                        viewModel.pay(
                            findViewById<Switch>(R.id.switch_scorePay).isChecked,
                            orderType,
                            orderCode!!,
                            PayWayEnum.SAND_WX_LITE
                        )
                    }

                    PayWayEnum.WX_APP_PAY.name -> {
                        showLoadingDialog()
                        viewModel.pay(
                            findViewById<Switch>(R.id.switch_scorePay).isChecked,
                            orderType,
                            orderCode!!,
                            PayWayEnum.WX_APP_PAY
                        )
                    }

                    // Like the other non-WeChat channels, a returned form goes through payByJson
                    // and an empty one triggers a status query.
                    PayWayEnum.SAND_ALI_PAY_H5.name -> {
                        showLoadingDialog()
                        viewModel.pay(
                            findViewById<Switch>(R.id.switch_scorePay).isChecked,
                            orderType,
                            orderCode!!,
                            PayWayEnum.SAND_ALI_PAY_H5
                        )
                    }

                    PayWayEnum.SAND_BANK_PAY.name -> {
                        showLoadingDialog()
                        viewModel.pay(
                            findViewById<Switch>(R.id.switch_scorePay).isChecked,
                            orderType,
                            orderCode!!,
                            PayWayEnum.SAND_BANK_PAY
                        )
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes what initData set up: the countdown timer and the EventBus registration, then
        // releases PayManager.
        countDownTimer?.cancel()
        EventBus.getDefault().unregister(this)
        PayManager.getInstance(this).release()
    }

    private fun queryPayStatus() {
        showLoadingDialog()
        // orderCode is non-blank once bindObservers has passed; the answer arrives in
        // onPayCheckResult.
        viewModel.checkPay(orderCode ?: "")
    }

    /**
     * The first resume follows creation and is skipped.
     */
    private var firstResume = true
    override fun onResume() {
        super.onResume()
        // Later resumes, such as returning from a payment page or app, query the status unless
        // WeChat app pay is selected, which is checked through onWechatPayEvent instead.
        if (!firstResume && payWayAdapter?.data?.get(payWayAdapter?.selectedPosition ?: 0)?.paymentType != PayWayEnum.WX_APP_PAY.name) {
            queryPayStatus()
        }
        firstResume = false

    }

    /**
     * 处理杉德支付结果事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSandPayEvent(event: SandPayEvent) {
        // Only -1 and -2 show a toast; any other code is ignored.
        when (event.code) {
            -1 -> {
                showToast("充值失败")
            }

            -2 -> {
                showToast("您已取消支付")
            }
        }
    }

    /**
     * 处理微信支付 SDK 支付结果事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWechatPayEvent(event: WechatPayEvent) {
        when (event.errCode) {
            // WeChat code 0 triggers a server status check rather than trusting the client result;
            // -1 and -2 only toast, and other codes are ignored.
            0 -> {
                queryPayStatus()
            }

            -1 -> {
                showToast("充值失败")
            }

            -2 -> {
                showToast("您已取消支付")
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While time remains, back shows a confirm dialog carrying the remaining countdown.
        if (keyCode == KeyEvent.KEYCODE_BACK && remainingMillis > 0L) {
            CountdownDialogBuilder(this)
                .setMessage("确认离开收银台？")
                .setCountdown(remainingMillis)
                .setListener(object : ConfirmListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        finish()
                    }

                    override fun onCancel() {
                        // 用户取消离开，继续停留在当前支付页
                    }
                })
                .show()
            // Returns false without calling super, so the page stays open unless the dialog is
            // confirmed; after expiry back behaves normally.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        // Returns early when the new Intent carries no data Uri.
        super.onNewIntent(intent)
        // 1. 从Intent中提取Uri数据
        val uri = intent?.data ?: return
        // 2. 解析支付结果参数 payCode
        val isSuccess = uri.getQueryParameter("payCode") == "2"
    }
}
