/*
 * Runs a phone-number sign-up screen. initViews wires the inputs and buttons, onClick checks the
 * input locally, and RegisterVM receives the verification-code and register requests. Results
 * return through the three observers in observeViewModel. Each observer dismisses the loading
 * dialog and then either starts the countdown, or resets the submit button and closes the screen,
 * or shows the error. The Done key on the invite field reuses the submit branch of onClick.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.dortalor.base.widget.view.ClearEditText
import com.dortalor.base.widget.view.CountdownView
import com.dortalor.base.widget.view.PasswordEditText
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.base.widget.view.SubmitButton
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.enums.VerifyCodeGetEnum
import com.dortalor.tuanpin.viewmodel.RegisterVM

import app.session.ApiUrls
import form.FormValidator
import app.util2.DebugLog
import app.util2.CommonUtils
import app.util2.TextFormatter

class RegisterActivity : AppActivity(), TextView.OnEditorActionListener {

    /**
     * Lazy, so the provider is asked only on first use, once the activity exists.
     * ViewModelProvider hands back the same instance to this owner across configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[RegisterVM::class.java]
    }

    override fun observeViewModel() {
        // The countdown starts only after the code request succeeds, not when the user taps. A
        // failed send therefore leaves it idle. The message is shown only when msg is non-null.
        viewModel.phoneResult.observe(this) {
            dismissLoadingDialog()
            findViewById<CountdownView>(R.id.cv_register_countdown).start()
            it.msg?.let { it1 -> showToast(it1) }
        }

        // The submit button is reset before finish() closes this screen and returns to the one
        // beneath it.
        viewModel.registerResult.observe(this) {
            dismissLoadingDialog()
            findViewById<SubmitButton>(R.id.btn_register_commit).reset()
            showToast("注册成功，快来登录吧！")
            finish()

        }

        // Both requests share this failure path. Resetting the submit button here also clears the
        // progress state that the register branch set in onClick.
        viewModel.generalError.observe(this) {

            dismissLoadingDialog()
            findViewById<SubmitButton>(R.id.btn_register_commit).reset()
            showToast(it.errorMessage)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initViews() {
        // Only the invite field reports editor actions to this activity. That routes its Done key
        // to onEditorAction.
        findViewById<RegexEditText>(R.id.et_register_invite).setOnEditorActionListener(this)
        setOnClickListener(
            findViewById<TextView>(R.id.tv_goLogin),
            findViewById<CountdownView>(R.id.cv_register_countdown),
            findViewById<SubmitButton>(R.id.btn_register_commit),
            findViewById<LinearLayout>(R.id.ll_agreement),
            findViewById<TextView>(R.id.tv_agreement),
            findViewById<TextView>(R.id.tv_privacy)
        )

        // Offsets 7 and 9 are counted against this exact nine-character text. Changing the wording
        // means recomputing them.
        findViewById<TextView>(R.id.tv_goLogin).text =
            TextFormatter.colorRange(
                "已有账号，前去登录",
                7, 9, Color.parseColor("#FFE92254")
            )


        // 输入框与提交按钮联动校验
        FormValidator.with(this)
            .addView(findViewById<ClearEditText>(R.id.et_register_phone))
            .addView(findViewById<PasswordEditText>(R.id.et_register_password))
            .addView(findViewById<RegexEditText>(R.id.et_register_verificationCode))
            .setSubmitButton(findViewById<SubmitButton>(R.id.btn_register_commit))
            .build()
    }

    companion object {

        /**
         * 启动这个Activity的 Context
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, RegisterActivity::class.java))
        }
    }

    @SingleClick
    override fun onClick(view: View?) {
        // The branches compare the tapped view against freshly looked-up views by identity. A view
        // that matches no branch does nothing.
        when (view) {
            findViewById<CountdownView>(R.id.cv_register_countdown) -> {
                // Only the length is checked. For example, a 10-digit entry shakes the field and
                // returns before the dialog opens or any request is made.
                val phoneLen = findViewById<ClearEditText>(R.id.et_register_phone).text.toString().length
                if (phoneLen != 11) {
                    findViewById<ClearEditText>(R.id.et_register_phone).startAnimation(
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.anim_shake
                        )
                    )
                    showToastRes(R.string.phone_input_error)
                    return
                }

                // The dialog opens before the request, and each observer closes it when a result
                // or error arrives.
                showLoadingDialog()
                viewModel.sendVerifyCode(
                    findViewById<ClearEditText>(R.id.et_register_phone).text.toString(),
                    VerifyCodeGetEnum.REGISTER.name
                )
            }

            findViewById<SubmitButton>(R.id.btn_register_commit) -> {
                DebugLog.info("点击", "btn_register_commit")
                val checkBox = findViewById<CheckBox>(R.id.checkbox_agreement)
                val checked = checkBox.isChecked

                // The agreement is checked first, so an unchecked box is reported even when the
                // phone or password is also invalid. This path calls reset() on the button, while
                // the later checks call showError().
                if (!checked) {
                    hideKeyboard(findViewById<LinearLayout>(R.id.ll_agreement))
                    findViewById<LinearLayout>(R.id.ll_agreement).startAnimation(
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.anim_shake
                        )
                    )
                    findViewById<SubmitButton>(R.id.btn_register_commit).reset()
                    showToast("请先阅读并同意协议")
                    return
                }

                // The same 11-character rule as the code button is checked again, because the user
                // may submit without ever requesting a code.
                val phoneLen = findViewById<ClearEditText>(R.id.et_register_phone).text.toString().length
                if (phoneLen != 11) {
                    findViewById<ClearEditText>(R.id.et_register_phone).startAnimation(
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.anim_shake
                        )
                    )
                    findViewById<SubmitButton>(R.id.btn_register_commit).showError()
                    showToastRes(R.string.phone_input_error)
                    return
                }


                // The password rule lives in CommonUtils.isValidPassword. Failing it shakes only
                // the password field and shows the rule text.
                if (!CommonUtils.isValidPassword(findViewById<PasswordEditText>(R.id.et_register_password).text.toString())) {

                    findViewById<PasswordEditText>(R.id.et_register_password).startAnimation(
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.anim_shake
                        )
                    )
                    findViewById<SubmitButton>(R.id.btn_register_commit).showError()
                    showToastRes(R.string.password_input_rule)
                    return
                }

                // The verification code and invite code are sent exactly as typed, with no local
                // check. The invite text may be empty.
                viewModel.register(
                    findViewById<ClearEditText>(R.id.et_register_phone).text.toString(),
                    findViewById<RegexEditText>(R.id.et_register_verificationCode).text.toString(),
                    findViewById<PasswordEditText>(R.id.et_register_password).text.toString(),
                    findViewById<RegexEditText>(R.id.et_register_invite).text.toString()
                )

                // The progress state and dialog are set right after the request is issued. Both
                // are cleared in the registerResult or generalError observer.
                findViewById<SubmitButton>(R.id.btn_register_commit).showProgress()
                showLoadingDialog()
            }


            // Tapping anywhere in the row flips the checkbox, so touching the label toggles it as
            // well.
            findViewById<LinearLayout>(R.id.ll_agreement) -> {
                findViewById<CheckBox>(R.id.checkbox_agreement).setChecked(
                    !findViewById<CheckBox>(R.id.checkbox_agreement).isChecked
                )
            }

            // This closes the screen instead of opening a new login screen, and relies on the
            // previous activity still being in the back stack.
            findViewById<TextView>(R.id.tv_goLogin) -> {
                finish()
            }

            // Each link opens WebViewActivity with the page URL from ApiUrls and a fixed title.
            findViewById<TextView>(R.id.tv_agreement) -> {
                // 跳到网页
                WebViewActivity.start(
                    this,
                    ApiUrls.userLogonPageUrl,
                    "用户协议"
                )

            }

            findViewById<TextView>(R.id.tv_privacy) -> {
                // 跳到网页
                WebViewActivity.start(
                    this,
                    ApiUrls.privacyPageUrl,
                    "隐私协议"
                )

            }
        }
    }


    /**
     * The event is consumed (true) only when the action is Done and the commit button is enabled.
     * In that case the submit branch runs as if the button had been tapped. Any other action
     * returns false, which leaves the default editor handling in place.
     */
    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (findViewById<SubmitButton>(R.id.btn_register_commit).isEnabled) {
                onClick(findViewById<SubmitButton>(R.id.btn_register_commit))
                return true
            }
        }
        return false
    }
}
