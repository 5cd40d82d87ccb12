/*
 * Lets the user pick or type a recharge amount, choose a payment way and pay, then confirms the
 * result with the server. initViews keeps the preset RadioButtons and the text field from both
 * supplying the amount. observeViewModel loads the payment ways on start, and a click on the
 * recharge button sends the amount and the selected way's paymentType to RechargeVM. The response
 * goes either to the cashier SDK through payByOrderJson or to WeChat app pay through PayManager,
 * and rechargeNo is stored. The status is queried on a later resume or on a successful
 * WechatPayEvent, and a SUCCESS status ends the screen with RESULT_OK.
 */
package com.dortalor.tuanpin.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.pay.paytypelibrary.base.OnPayResultListener
import com.pay.paytypelibrary.base.OrderInfo
import com.pay.paytypelibrary.base.PayUtil
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.PayWayEntity
import com.dortalor.tuanpin.entity.SandPayEvent
import com.dortalor.tuanpin.entity.WechatPayEvent
import com.dortalor.tuanpin.entity.WechatPayInfo
import com.dortalor.tuanpin.entity.enums.PayWayEnum
import com.dortalor.tuanpin.entity.enums.RechargeStatus
import com.dortalor.tuanpin.ui.adapter.PayWayAdapter
import com.dortalor.tuanpin.utils.JsonParser
import com.dortalor.tuanpin.viewmodel.RechargeVM
import app.dialog.MessageDialog
import app.util2.DebugLog
import app.util2.WeChatMiniProgramLauncher
import pay.PayManager
import app.order.DecimalInputFilter
import login.LoginRequired
import kotlinx.android.synthetic.main.activity_recharge.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class RechargeActivity : AppActivity() {

    /**
     * Stays null until payWayList or payWayError delivers a list, so every lookup of the selected
     * way goes through safe calls.
     */
    private var payWayAdapter: PayWayAdapter? = null
    /**
     * Starts at "100" to match btn_value1, which initViews checks. At click time it is replaced
     * only by non-blank text from et_money.
     */
    private var amount: String = "100"

    /**
     * Set by each recharge response and read by queryRechargeStatus to ask about that recharge.
     */
    private var rechargeNo: String? = ""

    /**
     * Lets onResume skip the first resume, which follows creation rather than a return from a
     * payment app.
     */
    private var isFirstResume: Boolean = true

    private val viewModel by lazy { ViewModelProvider(this).get(RechargeVM::class.java) }

    override fun getLayoutId(): Int = R.layout.activity_recharge

    override fun initViews() {
        // Needed for onWechatPayEvent and onSandPayEvent to receive events, and undone in
        // onDestroy.
        EventBus.getDefault().register(this)
        et_money.filters = arrayOf<InputFilter>(DecimalInputFilter())
        setOnClickListener(btn_recharge)
        selectMoney(btn_value1)

        // Every child of gl_money is cast to RadioButton, so the grid must hold only RadioButtons;
        // selectMoney relies on this too.
        for (i in 0 until gl_money.childCount) {
            (gl_money.getChildAt(i) as RadioButton).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    selectMoney(buttonView)
                }
            }
        }
        // The keyboard's Done action submits like the recharge button, while other actions return
        // false so default handling continues.
        et_money.setOnEditorActionListener{ v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    onClick(btn_recharge)
                    return@setOnEditorActionListener true
                }
                else -> return@setOnEditorActionListener false
            }
        }
        // selectMoney gets the field itself, whose id matches no RadioButton, so all presets are
        // unchecked and amount keeps its old value until onClick reads the typed text.
        et_money.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                DebugLog.info("heng", "hasFocus")
                selectMoney(v)
            }
        }

    }

    @SingleClick
    override fun onClick(view: View?) {
        when (view) {
            btn_recharge -> {
                // With a blank field the preset amount is used; for example, with btn_value2
                // checked and nothing typed, "300" is sent.
                if (!et_money.text.isNullOrBlank()) {
                    amount = et_money.text.toString()
                }
                showLoadingDialog()
                // With no adapter yet, payWays is null and a null paymentType is submitted.
                val payWays = payWayAdapter?.data?.get(payWayAdapter?.selectedPosition ?: 0)
                viewModel.submitRecharge(amount, payWays?.paymentType)
            }
        }

    }

    /**
     * 选择充值金额
     *
     * @param view      当前选中的View
     */
    private fun selectMoney(view: View) {
        // Unchecks every RadioButton except one whose id equals view's. When view is such a
        // button, the typed text is cleared and the keyboard hidden so the preset wins.
        for (i in 0 until gl_money.childCount) {
            val v = gl_money.getChildAt(i) as RadioButton
            v.isChecked = v.id == view.id
            if (v.id == view.id) {
                et_money.setText("")
                et_money.clearFocus()
                hideKeyboard(et_money)
            }
        }
        // Only the three preset ids change amount; any other view leaves it as it was.
        when (view.id) {
            R.id.btn_value1 -> {
                amount = "100"
            }
            R.id.btn_value2 -> {
                amount = "300"
            }
            R.id.btn_value3 -> {
                amount = "500"
            }
        }
    }

    override fun observeViewModel() {
        // The form holds the order JSON for the cashier SDK. A null form stores rechargeNo but
        // starts no payment.
        viewModel.rechargeData.observe(this) {
            dismissLoadingDialog()
            rechargeNo = it.rechargeNo
            it.form?.let { form ->
                payByOrderJson(form)
            }
        }
        viewModel.wxRechargeData.observe(this) {
            dismissLoadingDialog()
            rechargeNo = it.rechargeNo
            // If the form does not parse into WechatPayInfo, the null result leads to the failure
            // toast.
            val wechatPayInfo = JsonParser.fromJson(it.form, WechatPayInfo::class.java)
            if (wechatPayInfo != null) {
                // Only a non-null, non-blank error text is shown.
                val error = PayManager.getInstance(this).payWithWechat(wechatPayInfo)
                if (error != null && !error.isBlank()) {
                    showToast(error)
                }
            } else {
                showToast("获取支付信息失败")
            }

        }
        viewModel.rechargeResultData.observe(this) {
            dismissLoadingDialog()
            // Only SUCCESS opens a dialog. Confirming it hands RESULT_OK to the caller of start
            // and closes the screen; other statuses only dismiss the loading dialog.
            if (it.data?.rechargeStatus == RechargeStatus.SUCCESS.name) {
                MessageDialog(this).setMessage("充值成功！").onConfirm { dialog ->
                    setResult(Activity.RESULT_OK)
                    finish()
                }.show()
            }
        }
        viewModel.generalError.observe(this) {
            dismissLoadingDialog()
            showToast(it.errorMessage)
        }

        viewModel.payWayList.observe(this) {
            dismissLoadingDialog()
            initPayWayList(it.toMutableList())
        }
        // When the way list fails to load, one WeChat app pay entry is offered so recharging stays
        // possible.
        viewModel.payWayError.observe(this) {
            dismissLoadingDialog()
            initPayWayList(arrayListOf(PayWayEntity(null, R.drawable.pic_wx, "微信支付", PayWayEnum.WX_APP_PAY.name)))
        }
        // Runs once after the observers are attached, so the outcome arrives through payWayList or
        // payWayError.
        showLoadingDialog()
        viewModel.fetchPayWays()
    }

    private fun initPayWayList(list: MutableList<PayWayEntity>) {
        // A fresh adapter replaces any earlier one each time a list arrives.
        payWayAdapter = PayWayAdapter(0, list)
        rv_pay_way.layoutManager = LinearLayoutManager(this)
        rv_pay_way.adapter = payWayAdapter
        payWayAdapter?.setOnItemClickListener { adapter, view, position ->
            if (payWayAdapter?.selectedPosition != position) {
                payWayAdapter?.selectedPosition = position
                payWayAdapter?.notifyDataSetChanged()
            }
        }
    }

    private fun payByOrderJson(orderJson: String) {
        val jsonObject = JSONObject(orderJson)
        // getString throws if product_code is absent, and so does JSONObject for text that is not
        // JSON.
        val productCode: String = jsonObject.getString("product_code")
        DebugLog.info("orderJson", jsonObject.toString())
        DebugLog.info("productCode", productCode)
        // onSuccess acts only for the one product code; other codes depend on onResume querying
        // the status when the user returns.
        PayUtil.CashierPaySingle(
            this,
            jsonObject.toString(),
            object : OnPayResultListener {
                override fun onSuccess(info: OrderInfo?) {
                    // This product code is completed in a WeChat mini program
                    if ("02010005" == productCode) {
                        WeChatMiniProgramLauncher.launchMiniProgram(this@RechargeActivity.context, info)
                    }
                }

                // Logs and shows the SDK's error text without querying the status.
                override fun onError(info: String?) {
                    DebugLog.error(info)
                    showToast(info)
                }
            })
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val data = intent?.data
        // Only logs; the status check for this return comes from onResume.
        if (data != null && "2" == data.getQueryParameter("payCode")) {
            DebugLog.info("heng","杉德支付支付宝支付成功回调")
        }
    }

    private fun queryRechargeStatus(){
        showLoadingDialog()
        // The result comes back through rechargeResultData or generalError, and both dismiss the
        // loading dialog.
        viewModel.loadRechargeResult(rechargeNo, payWayAdapter?.data?.get(payWayAdapter?.selectedPosition ?: 0)?.paymentType)
    }

    override fun onResume() {
        super.onResume()
        // Back from an external payment; WeChat app pay reports through WechatPayEvent instead
        if (!isFirstResume) {
            // Every way except WeChat app pay queries on each later resume, even if no payment was
            // started.
            if (payWayAdapter?.data?.get(payWayAdapter?.selectedPosition ?: 0)?.paymentType != PayWayEnum.WX_APP_PAY.name) {
                queryRechargeStatus()
            }
        }
        isFirstResume = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWechatPayEvent(event: WechatPayEvent) {
        // Code 0 asks the server for the status rather than trusting the event; -1 and -2 only
        // show a toast; other codes are ignored.
        when (event.errCode) {
            0 -> {
                queryRechargeStatus()
            }
            -1 -> {
                showToast("充值失败")
            }
            -2 -> {
                showToast("您已取消支付")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSandPayEvent(event: SandPayEvent) {
        // Code 0 only logs, so confirmation relies on the query in onResume.
        when (event.code) {
            0 -> {
                DebugLog.info("heng","杉德支付微信支付成功回调")
            }
            -1 -> {
                showToast("充值失败")
            }
            -2 -> {
                showToast("您已取消支付")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        PayManager.getInstance(this).release()
    }

    companion object {
        @LoginRequired
        fun start(context: Activity) {
            // Started for a result so the caller sees RESULT_OK after a confirmed success.
            context.startActivityForResult(Intent(context, RechargeActivity::class.java), 999)
        }
    }
}
