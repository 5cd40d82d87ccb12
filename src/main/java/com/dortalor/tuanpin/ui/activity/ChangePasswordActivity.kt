/*
 * Lets a user reset their password using a phone number, an SMS verification code and a new
 * password. initViews routes the countdown view and the submit button to onClick, and binds the
 * three fields and the submit button to FormValidator. onClick checks the input, shows a loading
 * dialog, then calls the view model. Replies arrive through the observers set in observeViewModel,
 * which dismiss the dialog and then start the countdown, close the screen, or reset the button and
 * show the error. Pressing Done on the password keyboard takes the same submit path.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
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
import com.dortalor.tuanpin.viewmodel.ChangePasswordVM
import app.util2.CommonUtils
import aop.CheckNet
import form.FormValidator

/**
 * 改变密码界面
 */
class ChangePasswordActivity : AppActivity() , TextView.OnEditorActionListener {


    override fun getLayoutId(): Int {
        return R.layout.activity_changepassword
    }

    /**
     * Created on first access and scoped to this activity through ViewModelProvider, so it
     * outlives configuration changes.
     */
    private val viewModel: ChangePasswordVM by lazy {
        ViewModelProvider(this).get(ChangePasswordVM::class.java)
    }

    override fun observeViewModel() {
        // The countdown starts only after the code request succeeds, not when it is tapped. The
        // toast appears only if the message is non-null.
        viewModel.phoneResult.observe(this) {
            dismissLoadingDialog()
            findViewById<CountdownView>(R.id.cv_countdown).start()
            it.msg?.let { it1 -> showToast(it1) }
        }

        // The password was changed, so show the server message and close the screen.
        viewModel.resultLiveData.observe(this) {
            showToast(it.msg)
            dismissLoadingDialog()
            finish()
        }
        // Failures from both the code request and the password change land here. Resetting the
        // submit button lets it be tapped again.
        viewModel.generalError.observe(this) {
            dismissLoadingDialog()
            findViewById<SubmitButton>(R.id.btn_change_commit).reset()
            showToast(it.errorMessage)
        }
    }

    override fun initViews() {
        findViewById<PasswordEditText>(R.id.et_change_password).setOnEditorActionListener(this)
        setOnClickListener(findViewById<CountdownView>(R.id.cv_countdown), findViewById<SubmitButton>(R.id.btn_change_commit))

        //表单验证器绑定布局
        FormValidator.with(this)
            .addView(findViewById<ClearEditText>(R.id.et_change_phone))
            .addView(findViewById<PasswordEditText>(R.id.et_change_password))
            .addView(findViewById<RegexEditText>(R.id.et_change_verificationCode))
            .setSubmitButton(findViewById<SubmitButton>(R.id.btn_change_commit))
            .build()
    }

    @SingleClick
    override fun onClick(v: View?) {
        when (v) {
            // The phone number must pass isPhoneNumber before anything is sent. Otherwise the
            // field shakes and no request is made.
            findViewById<CountdownView>(R.id.cv_countdown) -> {

                if (!CommonUtils.isPhoneNumber(findViewById<ClearEditText>(R.id.et_change_phone).text.toString())) {
                    findViewById<ClearEditText>(R.id.et_change_phone).startAnimation(
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.shake_anim
                        )
                    )
                    showToastRes(R.string.forget_inputPhone)
                    return
                }
                // The dialog stays up until phoneResult or generalError dismisses it. The request
                // is tagged with the MOD_PASSWORD enum name as its purpose.
                showLoadingDialog()

                //发送数据
                viewModel.sendVerifyCode(
                    findViewById<ClearEditText>(R.id.et_change_phone).text.toString(),
                    VerifyCodeGetEnum.MOD_PASSWORD.name
                )
            }
            findViewById<SubmitButton>(R.id.btn_change_commit) -> {

                // Submit checks only that the phone number has 11 characters; it does not call
                // isPhoneNumber as the code button does. For example, "12345678901" passes here.
                if (findViewById<ClearEditText>(R.id.et_change_phone).text.toString().length != 11) {
                    findViewById<ClearEditText>(R.id.et_change_phone).startAnimation(
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.shake_anim
                        )
                    )
                    // The button is marked as failed only on the phone check. The other checks
                    // just shake their field and show a toast.
                    findViewById<SubmitButton>(R.id.btn_change_commit).showError()

                    showToastRes(R.string.forget_inputPhone)
                    return
                }

                // isBlank treats a code made only of spaces, such as "  ", as empty.
                if (findViewById<RegexEditText>(R.id.et_change_verificationCode).text.toString().isBlank()) {
                    findViewById<RegexEditText>(R.id.et_change_verificationCode).startAnimation(
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.shake_anim
                        )
                    )
                    showToast("请输入验证码")
                    return
                }
                // The checks run in the order phone, code, password. The first failure returns, so
                // only one field shakes per tap.
                if (!CommonUtils.isValidPassword(findViewById<PasswordEditText>(R.id.et_change_password).text.toString())) {

                    findViewById<PasswordEditText>(R.id.et_change_password).startAnimation(
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.shake_anim
                        )
                    )
                    showToastRes(R.string.register_password_invalid)
                    return
                }
                showLoadingDialog()

                // Arguments go in the order phone, code, new password. The reply comes back on
                // resultLiveData or generalError.
                viewModel.changePassword(
                    findViewById<ClearEditText>(R.id.et_change_phone).text.toString(),
                    findViewById<RegexEditText>(R.id.et_change_verificationCode).text.toString(),
                    findViewById<PasswordEditText>(R.id.et_change_password).text.toString()
                )
            }

        }
    }



    /**
     * [TextView.OnEditorActionListener]
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Done submits only while the submit button is enabled. Returning true consumes the
        // action, while false leaves other actions to the system.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (findViewById<SubmitButton>(R.id.btn_change_commit).isEnabled) {
                onClick(findViewById<SubmitButton>(R.id.btn_change_commit))
                return true
            }
        }
        return false
    }

    /**
     * Other screens open this one through start. The intent carries no extras, since all input is
     * typed on this screen.
     */
    companion object {
        @CheckNet
        fun start(context: Context) {
            val intent: Intent = Intent(context, ChangePasswordActivity::class.java)
            context.startActivity(intent)
        }
    }

}
