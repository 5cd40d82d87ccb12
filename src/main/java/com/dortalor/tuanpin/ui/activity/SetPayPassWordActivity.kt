/*
 * Collects a payment password by showing this same screen twice. The "set" pass records the typed
 * code and relaunches the activity with step "verify", carrying the password and verification code
 * as extras. The "verify" pass compares the re-entered code with the carried password and submits
 * both through the view model. Success marks the session user as having a pay password and closes
 * the screen, while an error shows a toast and puts the button into its error state.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.session.UserSession
import com.dortalor.base.widget.view.CodeEditText
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.viewmodel.SetPayPassWordVM
import kotlinx.android.synthetic.main.activity_set_pay_password.*

class SetPayPassWordActivity : AppActivity(){
    // Lazy, so the ViewModelProvider lookup happens on first use, after the activity exists.
    private val viewModel : SetPayPassWordVM by lazy { ViewModelProvider(this).get(SetPayPassWordVM::class.java) }

    companion object {
        private const val STEP_KEY = "step"
        private const val PASSWORD_KEY = "password"
        private const val VERIFY_CODE_KEY = "verifyCode"
        /**
         * password may be null; on the next pass it is read back as null and later sent as an
         * empty string.
         */
        fun start(activity : AppActivity, step : String, password : String?, verifyCode : String){
            activity.startActivity(Intent(activity, SetPayPassWordActivity::class.java).apply {
                putExtra(STEP_KEY,step)
                putExtra(PASSWORD_KEY,password)
                putExtra(VERIFY_CODE_KEY,verifyCode)
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_set_pay_password
    }

    override fun observeViewModel() {
        viewModel.messageLiveData.observe(this,{
            btn_next.showSucceed()
            showToast(it)
            // apply yields null when no user is logged in, so the session then stays null.
            val user = UserSession.user?.apply { setPaidPsd= true }
            UserSession.user = user
            finish()
        })

        viewModel.generalError.observe(this, {
            showToast(it.errorMessage)
            btn_next.showError(2000L)
        })
    }

    // Defaults until initView reads the extras; any step other than "verify" behaves as "set".
    private var step : String = "set"
    private var password : String ?= ""
    private var confirmPassword : String ?= ""
    private var verifyCode : String ? = ""
    override fun initView() {
        step = intent.getStringExtra(STEP_KEY) ?: "set"
        // On the verify pass this keeps the first-pass password; on the set pass typing overwrites
        // it.
        password = intent.getStringExtra(PASSWORD_KEY)
        verifyCode = intent.getStringExtra(VERIFY_CODE_KEY)
        if ("verify" == step){
            tv_title.setText("确认新支付密码")
            tv_tip.setText("请输入新支付密码")
            btn_next.setText("完成")
        }else{
            tv_title.setText("设置支付密码")
            tv_tip.setText("请设置新支付密码")
            btn_next.setText("下一步")
        }

        setOnClickListener(btn_next)


        cet_phoneNumber.setTextChangedListener(object : CodeEditText.TextChangedListener{
            override fun onTextChanged(text: CharSequence?) {
                // Writing to confirmPassword on the verify pass leaves the first password intact
                // for the comparison in onClick.
                if ("verify" == step){
                    confirmPassword = text.toString()
                }else{
                    password = text.toString()
                }
            }

            override fun onInputFinished(text: CharSequence?) {
            }

        })
    }

    @SingleClick
    override fun onClick(view: View?) {
        when(view){
            btn_next->{
                if ("verify" == step){
                    // Compares content, e.g. "123456" against "123465" shows the mismatch toast
                    // and clears the input for another try.
                    if (password == confirmPassword){
                        btn_next.showProgress()
                        viewModel.submitPayPassword(verifyCode?:"",password?:"")
                    }else{
                        showToast("两次输入不一致，请重新输入")
                        cet_phoneNumber.clear()
                    }
                }else{
                    // The set screen is finished first, so Back from the verify screen skips it.
                    finish()
                    // The !! throws if this activity was started without a verify code extra.
                    start(this,"verify", password,verifyCode!!)
                }
            }
        }
    }
}
