/*
 * Collects the account holder name, bank name and card number, and submits them together with a
 * verification code handed over by the launching screen. start packs the mode and the code into
 * the Intent, and initData unpacks them and adapts the title and tip text. onClick sends the
 * fields through BankCardInfoVM, which answers on bankInfoResult or generalError. Those results
 * drive the submit button into its succeed or error state. On success the session user is marked
 * as having a bound card and the screen closes.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.session.UserSession
import com.hjq.bar.TitleBar
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.base.widget.view.SubmitButton
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.viewmodel.BankCardInfoVM
import form.FormValidator

/**
 * 设置或编辑银行卡信息
 */
class BankCardEditActivity : AppActivity() {

    companion object{

        private val EXTRA_TYPE = "type"
        // type = TYPE_SET | TYPE_EDIT
        private val EXTRA_VERIFY_CODE = "verifyCode"

        /**
         * type is expected to be "TYPE_SET" or "TYPE_EDIT"; any other value gets the non-edit
         * title and tip, because initData only checks for "TYPE_EDIT".
         */
        fun start(context: Context, type: String, verifyCode: String) {
            val starter = Intent(context, BankCardEditActivity::class.java)
            starter.putExtra(EXTRA_TYPE, type)
            starter.putExtra(EXTRA_VERIFY_CODE, verifyCode)
            context.startActivity(starter)
        }
    }

    private val viewModel: BankCardInfoVM by lazy {
        ViewModelProvider(this)[BankCardInfoVM::class.java]
    }

    /**
     * These defaults apply when an extra is absent, so a missing type behaves like the set flow
     * and an empty code is submitted.
     */
    private var type: String = "TYPE_SET"
    private var verifyCode: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_bank_card_edit
    }

    override fun initObserver() {
        viewModel.bankInfoResult.observe(this){
            onBindSuccess(it)
        }
        viewModel.generalError.observe(this){
            onBindError(it)
        }
    }

    override fun initData() {
        type = intent.getStringExtra(EXTRA_TYPE) ?: "TYPE_SET"
        verifyCode = intent.getStringExtra(EXTRA_VERIFY_CODE) ?: ""

        setOnClickListener(findViewById<SubmitButton>(R.id.btn_commit))

        // Ties all three inputs to the submit button through the validator.
        FormValidator.with(this)
            .addView(findViewById<RegexEditText>(R.id.et_userName))
            .addView(findViewById<RegexEditText>(R.id.et_bankName))
            .addView(findViewById<RegexEditText>(R.id.et_bankNo))
            .setSubmitButton(findViewById<SubmitButton>(R.id.btn_commit))
            .build()

        if (type == "TYPE_EDIT") {
            findViewById<TitleBar>(R.id.titleBar).setTitle("设置银行卡信息")
            findViewById<TextView>(R.id.tv_tip).text = "请填写新的银行卡信息"
        } else {
            findViewById<TitleBar>(R.id.titleBar).setTitle("银行卡信息")
            findViewById<TextView>(R.id.tv_tip).text = "请填写真实的银行卡信息"
        }

    }

    @SingleClick
    override fun onClick(view: View?) {
        when (view) {
            findViewById<SubmitButton>(R.id.btn_commit) -> {
                // Arguments go to setBankInfo in the order code, holder name, card number, bank
                // name, which differs from the field order above, so keep it in step with the view
                // model's parameter order.
                viewModel.setBankInfo(verifyCode, findViewById<RegexEditText>(R.id.et_userName).text.toString(), findViewById<RegexEditText>(R.id.et_bankNo).text.toString(), findViewById<RegexEditText>(R.id.et_bankName).text.toString())
                // The button stays in progress until one of the two observers switches it to
                // succeed or error.
                findViewById<SubmitButton>(R.id.btn_commit).showProgress()
            }
        }
    }

    private fun onBindError(it: DataResult.Error) {
        // The message is taken straight from the error result, and the entered fields are left as
        // they are.
        showToast(it.errorMessage)
        findViewById<SubmitButton>(R.id.btn_commit).showError(2000)
    }

    private fun onBindSuccess(it: String?) {
        findViewById<SubmitButton>(R.id.btn_commit).showSucceed()
        showToast(it)
        // apply returns the same user object, so when the session has no user the flag is skipped
        // and null is written back; otherwise the updated user is reassigned to UserSession.user.
        UserSession.user.apply{
            this?.bandingBankCard = true
        }.let{
            UserSession.user = it
        }
        finish()
    }
}
