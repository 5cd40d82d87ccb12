/*
 * Displays the saved holder name, bank name and card number, and offers a way to change them. Each
 * onResume asks BankCardInfoVM to fetch the data. Its bankCardInfo result fills the three fields,
 * while its generalError result is only shown as a toast. The commit button sends the user to
 * phone verification with the "MOD_BANK_CARD" purpose.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.DrawMoneyInfoEntity
import com.dortalor.tuanpin.viewmodel.BankCardInfoVM

/**
 * 显示银行卡信息
 */
class BankCardShowActivity : AppActivity() {

    companion object{
        fun start(context: Context) {
            val starter = Intent(context, BankCardShowActivity::class.java)
            context.startActivity(starter)
        }
    }

    private val viewModel: BankCardInfoVM by lazy {
        ViewModelProvider(this)[BankCardInfoVM::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bank_card_show
    }

    override fun initObserver() {
        viewModel.bankCardInfo.observe(this){
            fillBankInfo(it)
        }
        viewModel.generalError.observe(this){
            onLoadError(it)
        }
    }

    override fun initData() {
        setOnClickListener(findViewById<Button>(R.id.btn_commit))
    }

    @SingleClick
    override fun onClick(view: View?) {
        when (view) {
            findViewById<Button>(R.id.btn_commit) -> {
                // Changing the card goes through phone verification first rather than opening the
                // edit screen directly.
                VerifyPhoneActivity.start(this, "MOD_BANK_CARD")
            }
        }
    }

    private fun onLoadError(it: DataResult.Error) {
        // On failure the fields keep whatever they showed before.
        showToast(it.errorMessage)
    }

    private fun fillBankInfo(it: DrawMoneyInfoEntity) {
        findViewById<RegexEditText>(R.id.et_userName).setText(it.userBankName)
        findViewById<RegexEditText>(R.id.et_bankName).setText(it.userBankLocation)
        findViewById<RegexEditText>(R.id.et_bankNo).setText(it.userBankAccount)
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in initData reloads the data each time the screen returns to
        // the foreground, such as after the edit flow has finished.
        viewModel.fetchBankInfo()
    }

}
