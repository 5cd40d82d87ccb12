/*
 * Asks the signed-in user for a six-character SMS code before one of four actions: account logout,
 * bank card edit, pay password change or phone rebinding. The action type comes in as an intent
 * extra. It sets the title and goes to VerifyVM together with the entered code. The view model's
 * verify result then branches on that same type, either to open the next screen or to send a
 * logout request. Tapping the countdown asks the view model to send a code, and the countdown
 * starts only once the send result arrives.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import aop.CheckLogin
import aop.CheckNet
import com.hjq.bar.TitleBar
import com.dortalor.base.widget.view.CountdownView
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.base.widget.view.SubmitButton
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.LoginEvent
import com.dortalor.tuanpin.viewmodel.VerifyVM
import form.ActivityStack
import form.FormValidator
import org.greenrobot.eventbus.EventBus
import app.session.UserSession
import app.util2.CommonUtils

class VerifyPhoneActivity : AppActivity() {

    companion object {
        private val KEY_TYPE = "type"

        /**
         * The type should be one of the four strings matched in initData and initObserver; any
         * other value keeps the layout's title and makes a successful verification do nothing.
         */
        @CheckNet
        @CheckLogin
        fun start(context: Context, type: String) {
            val intent = Intent(context, VerifyPhoneActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            context.startActivity(intent)
        }
    }

    // -----------------------------------ViewModel init-----------------------------------
    private val viewModelLazy = lazy { ViewModelProvider(this)[VerifyVM::class.java] }
    private val viewModel get() = viewModelLazy.value
    // -----------------------------------ViewModel init-----------------------------------

    override fun getLayoutId(): Int = R.layout.activity_verify_phone

    /**
     * Set from the intent in initData and read later inside the observer callbacks, so it has to
     * be filled before any verify result can arrive.
     */
    private var currentType = ""

    override fun initObserver() {
        with(viewModel) {
            // The button is reset before branching. For LOGOUT the same code is reused for the
            // logout request, and the loading dialog stays up until logoutResult or generalError.
            // For the other types the screen finishes and forwards the entered code, except
            // MOD_TELEPHONE, which passes none.
            getVerifyResult().observe(this@VerifyPhoneActivity) {
                findViewById<SubmitButton>(R.id.btn_next).reset()
                when (currentType) {
                    "LOGOUT" -> {
                        showLoadingDialog()
                        logout(findViewById<RegexEditText>(R.id.et_verificationCode).text.toString())
                    }
                    "MOD_BANK_CARD" -> {
                        finish()
                        BankCardEditActivity.start(
                            this@VerifyPhoneActivity, "TYPE_EDIT",
                            findViewById<RegexEditText>(R.id.et_verificationCode).text.toString()
                        )
                    }
                    "MOD_PAID_PASSWORD" -> {
                        finish()
                        SetPayPassWordActivity.start(
                            this@VerifyPhoneActivity, "set", null,
                            findViewById<RegexEditText>(R.id.et_verificationCode).text.toString()
                        )
                    }
                    "MOD_TELEPHONE" -> {
                        finish()
                        BindPhoneActivity.start(this@VerifyPhoneActivity)
                    }
                }
            }
            // The countdown starts here rather than on tap, so a failed send leaves it idle and
            // tappable again.
            phoneResult.observe(this@VerifyPhoneActivity) {
                // 隐藏对话框
                dismissLoadingDialog()
                findViewById<CountdownView>(R.id.cv_countdown).start()
                showToast(it.msg)
            }
            // After logout the local session is cleared and LoginEvent(false) is broadcast before
            // ActivityStack is given MainActivity to finish the other screens.
            logoutResult.observe(this@VerifyPhoneActivity) {
                // 隐藏对话框
                dismissLoadingDialog()
                showToast(it.msg)
                UserSession.clear()
                EventBus.getDefault().post(LoginEvent(false))
                ActivityStack.getInstance().finishAllActivities(MainActivity::class.java)
            }
            // One error stream serves send, verify and logout requests, so it both dismisses the
            // dialog and resets the button whichever request failed.
            generalError.observe(this@VerifyPhoneActivity) {
                // 隐藏对话框
                dismissLoadingDialog()
                showToast(it.errorMessage)
                findViewById<SubmitButton>(R.id.btn_next).reset()
            }
        }
    }

    override fun initData() {
        // The extra is required here; start always puts it.
        currentType = intent.getStringExtra(KEY_TYPE)!!
        when (currentType) {
            "LOGOUT" -> findViewById<TitleBar>(R.id.titleBar).setTitle("注销账号")
            "MOD_BANK_CARD" -> findViewById<TitleBar>(R.id.titleBar).setTitle("修改银行卡信息")
            "MOD_PAID_PASSWORD" -> findViewById<TitleBar>(R.id.titleBar).setTitle("修改支付密码")
            "MOD_TELEPHONE" -> findViewById<TitleBar>(R.id.titleBar).setTitle("修改手机号")
        }
        findViewById<TextView>(R.id.tv_phoneNumber).text = CommonUtils.maskPhone(UserSession.user?.userPhone)

        setOnClickListener(
            findViewById<SubmitButton>(R.id.btn_next),
            findViewById<CountdownView>(R.id.cv_countdown)
        )

        FormValidator.with(this@VerifyPhoneActivity)
            .addView(findViewById<RegexEditText>(R.id.et_verificationCode))
            .setSubmitButton(findViewById<SubmitButton>(R.id.btn_next))
            .build()
        // The keyboard's Done action goes through the same onClick path, but only when the button
        // is enabled; otherwise returning false leaves the default editor handling in place.
        findViewById<RegexEditText>(R.id.et_verificationCode).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (findViewById<SubmitButton>(R.id.btn_next).isEnabled) {
                    onClick(findViewById<SubmitButton>(R.id.btn_next))
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
    }

    @SingleClick
    override fun onClick(view: View?) {
        when (view) {
            findViewById<SubmitButton>(R.id.btn_next) -> {
                // the verification code must have six characters
                if (findViewById<RegexEditText>(R.id.et_verificationCode).text.toString().length != 6) {
                    findViewById<RegexEditText>(R.id.et_verificationCode)
                        .startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                    showToastRes(R.string.code_input_error)
                    return
                }

                // The progress state is undone by the verify result or generalError observer, both
                // of which call reset.
                findViewById<SubmitButton>(R.id.btn_next).showProgress()

                // The session must hold a phone number here, because the non-null assertion throws
                // otherwise.
                viewModel.submitVerifyCode(
                    findViewById<RegexEditText>(R.id.et_verificationCode).text.toString(),
                    currentType, UserSession.user?.userPhone!!
                )
            }
            findViewById<CountdownView>(R.id.cv_countdown) -> {
                showLoadingDialog()
                // Loading stays visible until phoneResult or generalError dismisses it.
                viewModel.sendVerifyCode(UserSession.user?.userPhone, currentType)
            }
        }
    }
}
