/*
 * Withdrawal screen that checks and submits a cash-out amount to DrawMoneyVM and reacts to its
 * LiveData results. initObservers subscribes to the success, account and error streams and then
 * requests account data. The balance that comes back is stored in userMoney, which caps what the
 * amount field accepts and fills it for "draw all". A submit runs the binding check, the
 * paid-password check and the amount checks, then opens a confirmation dialog. Its listener posts
 * the request, and the success observer opens DrawSucceedActivity with the stored drawMoneyType
 * before finishing.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.bar.TitleBar
import com.dortalor.base.widget.view.PressAlphaTextView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.PayWayEntity
import com.dortalor.tuanpin.entity.enums.DrawMoneyEnum
import com.dortalor.tuanpin.entity.enums.PayWayEnum
import com.dortalor.tuanpin.ui.adapter.PayWayAdapter
import com.dortalor.tuanpin.viewmodel.DrawMoneyVM
import app.dialog.MessageDialog
import dialog.InputDialogBuilder
import app.session.UserSession
import app.order.DecimalInputFilter
import app.util2.TextFormatter
import login.LoginRequired

/**
 * 提现
 */
class DrawMoneyActivity : AppActivity() {

    /**
     * Created on first access and scoped to this activity, so the observers and the submit call
     * share one view model.
     */
    private val viewModel:DrawMoneyVM by lazy {
        ViewModelProvider(this).get(DrawMoneyVM::class.java)
    }
    /**
     * Written in drawMoney just before the dialog opens and read by the success observer; it stays
     * WECHAT until a submit happens.
     */
    private var drawMoneyType: DrawMoneyEnum = DrawMoneyEnum.WECHAT
    /**
     * Balance text from the account response; it stays null until accountData delivers a non-null
     * userMoney, and while null or blank the clamping watcher does nothing.
     */
    private var userMoney:String? = null
    private var payWayAdapter:PayWayAdapter? = null
    /**
     * Holds one bank-card entry, so the adapter's positions index this list and the only
     * paymentType present is SAND_BANK_PAY's name.
     */
    private val payWayList = arrayListOf(
        PayWayEntity(null, R.drawable.ic_bank, "银行卡", PayWayEnum.SAND_BANK_PAY.name)
    )

    private fun showSetPaidPasswordDialog() {
        MessageDialog(this)
            .setMessage("尚未设置支付密码\n请前往设置")
            .onConfirm {
                VerifyPhoneActivity.start(this, "MOD_PAID_PASSWORD")
            }
            .show()
    }

    /**
     * Returns true only when the session user has setPaidPsd equal to true; a null user or false
     * shows the set-password prompt and returns false.
     */
    private fun checkPaidPassword():Boolean {
        val user = UserSession.user
        if (user?.setPaidPsd == true) {
            return true
        }
        showSetPaidPasswordDialog()
        return false
    }

    private fun showBindAlipayDialog() {
        MessageDialog(this)
            .setMessage("尚未绑定支付宝\n请前往设置")
            .onConfirm {
                BindPlatformActivity.start(this, "ALI_PAY")
            }.show()
    }

    private fun showBankCardDialog() {
        MessageDialog(this)
            .setMessage("尚未设置银行卡信息\n请前往设置")
            .onConfirm {
                VerifyPhoneActivity.start(this, "MOD_BANK_CARD")
            }.show()
    }

    private fun showBindWechatDialog() {
        MessageDialog(this)
            .setMessage("尚未绑定微信\n请前往设置")
            .onConfirm {
                BindPlatformActivity.start(this, "WE_CHAT_PAY")
            }.show()
    }

    /**
     * Matches on substrings of the display name, and each branch needs the flag to be exactly
     * false, so a null user shows no dialog; the !! throws if paymentTypeName is null.
     */
    private fun onPayWaySelected(entity: PayWayEntity) {
        val user = UserSession.user
        when {
            entity.paymentTypeName!!.contains("支付宝") && user?.bandingAliPay == false -> this.showBindAlipayDialog()
            entity.paymentTypeName.contains("微信") && user?.bandingWxPay == false -> this.showBindWechatDialog()
            entity.paymentTypeName.contains("银行卡") && user?.bandingBankCard == false -> this.showBankCardDialog()
        }
    }

    /**
     * The checks run in this order: paid password, blank text, then the 200 to 20000 range. Text
     * that fails to parse counts as 0 and gets the "not less than 200" toast. For example, "150.5"
     * is rejected, while "20000" passes because only values above 20000 fail.
     */
    private fun drawMoney(dme: DrawMoneyEnum) {
        if (!this.checkPaidPassword()) {
            return
        }
        val et_money = findViewById<EditText>(R.id.et_money)
        val money = et_money.text.toString()
        if (money.isBlank()) {
            showToast("请输入提现金额")
            return
        }
        if ((money.toFloatOrNull() ?: 0f) < 200f) {
            showToast("提现金额不能少于200元")
            return
        }
        if ((money.toFloatOrNull() ?: 0f) > 20000f) {
            showToast("单日提现金额不能大于20000元")
            return
        }
        // Set before the dialog so that the success observer later reports the same type that was
        // submitted.
        this.drawMoneyType = dme
        InputDialogBuilder(this)
            .setTitle("提现金额")
            .setAmount( TextFormatter.buildYuanSpan(findViewById<EditText>(R.id.et_money).text.toString(),12))
            .setListener { _, content->
                showLoadingDialog()
                // The field is read again when the dialog is confirmed, so the amount sent is
                // whatever the field holds at that moment.
                val drawMoney = findViewById<EditText>(R.id.et_money).text.toString()
                viewModel.submitDrawMoney(drawMoney, dme, content)
            }
            .show()
    }

    override fun initObservers() {
        // On success the loading dialog is closed, and the result screen gets the field's current
        // text as the amount before this screen finishes.
        viewModel.apiResultLiveData.observe(this,{
            dismissLoadingDialog()
            showToast(it.msg)
            DrawSucceedActivity.start(this,drawMoneyType,findViewById<EditText>(R.id.et_money).text.toString())
            finish()
        })
        // A null response, or a null balance in it, leaves both the hint and the stored userMoney
        // unchanged.
        viewModel.accountData.observe(this,{
            it?.userMoney?.let {userMoney ->
                val drawMoneyEt = findViewById<EditText>(R.id.et_money)
                drawMoneyEt.hint = "账户余额$userMoney"
                this.userMoney = userMoney
            }
        })
        viewModel.generalError.observe(this,{
            dismissLoadingDialog()
            showToast(it.errorMessage)
        })
        // The account fetch starts only after all three observers are registered.
        viewModel.fetchAccountData()
    }

    override fun getLayoutId(): Int = R.layout.activity_draw_money

    override fun initView() {
        setOnClickListener(
            findViewById<AppCompatButton>(R.id.btn_drawMoney),
            findViewById<PressAlphaTextView>(R.id.tv_draw_all),
            findViewById<TitleBar>(R.id.titleBar).rightView
        )
        findViewById<EditText>(R.id.et_money).filters = arrayOf<InputFilter>(DecimalInputFilter())
        payWayAdapter = PayWayAdapter(0, payWayList)
        findViewById<RecyclerView>(R.id.rv_pay_way).apply {
            layoutManager = LinearLayoutManager(this@DrawMoneyActivity)
            adapter = payWayAdapter
        }
        // A tap on the row that is already selected is ignored. Any other tap moves the selection,
        // redraws every row and runs the binding check for that entry.
        payWayAdapter?.setOnItemClickListener { _, _, position ->
            if (payWayAdapter?.selectedPosition == position) {
                return@setOnItemClickListener
            }
            payWayAdapter?.selectedPosition = position
            payWayAdapter?.notifyDataSetChanged()
            onPayWaySelected(payWayList[position])
        }
        // The keyboard's Done action goes through onClick with the button, so it follows the same
        // path as a tap.
        findViewById<EditText>(R.id.et_money).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onClick(findViewById<AppCompatButton>(R.id.btn_drawMoney))
                return@setOnEditorActionListener true
            }
            false
        }

        findViewById<EditText>(R.id.et_money).addTextChangedListener(object:TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // For example, with a balance of "500.00", typing "600" gives 600 > 500, so the text
            // becomes "500.00" with the cursor at index 6. The setText call fires this watcher
            // again, but 500 is not greater than 500, so it does not loop.
            override fun afterTextChanged(s: Editable?) {
                // Clamp the entered amount to the account balance
                if(userMoney?.isNotBlank() == true){
                    val input = (s.toString().toFloatOrNull() ?: 0f)
                    val max = (userMoney?.toFloatOrNull() ?: 0f)
                    if(input > max){
                        findViewById<EditText>(R.id.et_money).setText(userMoney)
                        findViewById<EditText>(R.id.et_money).setSelection(userMoney?.length ?: 0)
                    }
                }
            }
        })

    }

    /**
     * Branches are chosen by comparing the clicked view with freshly looked-up views by equality.
     */
    @SingleClick
    override fun onClick(view: View?) {
        when {
            view == findViewById<AppCompatButton>(R.id.btn_drawMoney) -> {
                val user = UserSession.user
                // A null adapter falls back to position 0.
                val payWayEntity = payWayList[payWayAdapter?.selectedPosition ?: 0]
                val paymentType = payWayEntity.paymentType
                when {
                    paymentType == PayWayEnum.SAND_WX_LITE.name -> {
                        // Because the check is "== false", a null user skips the binding prompt
                        // and goes on to drawMoney, where checkPaidPassword then stops it.
                        if (user?.bandingWxPay == false) {
                            showBindWechatDialog()
                            return
                        }
                        drawMoney(DrawMoneyEnum.WECHAT)
                    }
                    paymentType == PayWayEnum.SAND_ALI_PAY_H5.name -> {
                        if (user?.bandingAliPay == false) {
                            showBindAlipayDialog()
                            return
                        }
                        drawMoney(DrawMoneyEnum.ALI_PAY)
                    }
                    paymentType == PayWayEnum.SAND_BANK_PAY.name -> {
                        if (user?.bandingBankCard == false) {
                            showBankCardDialog()
                            return
                        }
                        drawMoney(DrawMoneyEnum.BANK)
                    }
                }
            }
            view == findViewById<TitleBar>(R.id.titleBar).rightView -> {
                DrawMoneyRecordActivity.start(this)
            }
            view == findViewById<PressAlphaTextView>(R.id.tv_draw_all) -> {
                // "Draw all" copies the stored balance into the field and puts the cursor at its
                // end.
                findViewById<EditText>(R.id.et_money).setText(userMoney)
                findViewById<EditText>(R.id.et_money).setSelection(userMoney?.length ?: 0)
            }
        }
    }

    companion object {
        @LoginRequired
        fun start(context: Context) {
            context.startActivity(Intent(context, DrawMoneyActivity::class.java))
        }
    }
}
