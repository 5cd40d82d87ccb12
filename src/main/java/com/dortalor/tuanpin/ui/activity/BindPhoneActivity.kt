/*
 * Binds a phone number to the account: the user requests a verification code for the entered
 * number, then submits the number and code. Click handlers check the number's format and call
 * BindPhoneVM. The view model's LiveData streams drive the UI. A code-send result starts the
 * countdown. A bind result signs the user out to the login screen. Errors close the loading dialog
 * and put the commit button into its error state.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.ViewModelProvider
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.enums.VerifyCodeGetEnum
import com.dortalor.tuanpin.viewmodel.BindPhoneVM
import form.ActivityStack
import form.FormValidator
import kotlinx.android.synthetic.main.bind_phone_activity.*
import app.util2.CommonUtils

class BindPhoneActivity : AppActivity() {

    /**
     * Created lazily, so the view model is only requested on first use, after the activity exists.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(BindPhoneVM::class.java) }

    override fun getLayoutId(): Int {
        return R.layout.bind_phone_activity
    }

    override fun initViews() {
        setOnClickListener(btn_commit, cv_countdown)

        // The submit button is only enabled once both inputs are filled
        FormValidator.with(this)
            .addView(et_phoneNumber)
            .addView(et_verificationCode)
            .setSubmitButton(btn_commit)
            .build()
    }

    override fun observeViewModel() {
        // The emitted message is ignored; any emission counts as success, and the user is sent to
        // log in again.
        viewModel.messageData.observe(this) { message ->
            btn_commit.showSucceed()
            showToast("修改成功，请重新登录")
            ActivityStack.getInstance().finishAllActivities(MainActivity::class.java)
            LoginActivity.start(this)
        }
        viewModel.phoneResult.observe(this) { result ->
            dismissLoadingDialog()
            // The countdown starts only after the server answers, so a failed send leaves it
            // clickable.
            cv_countdown.start()
            showToast(result.msg)
        }

        // Both requests share this error stream, so a failed code send also marks the commit
        // button as failed.
        viewModel.generalError.observe(this) { error ->
            dismissLoadingDialog()
            showToast(error.errorMessage)
            btn_commit.showError()
        }
    }

    @SingleClick
    override fun onClick(view: View?) {
        when (view) {
            btn_commit -> {
                // A malformed number shakes the field and returns before any request, so the
                // button never enters progress.
                if (!CommonUtils.isPhoneNumber(et_phoneNumber.text.toString())) {
                    et_phoneNumber.startAnimation(
                        AnimationUtils.loadAnimation(
                            context, R.anim.shake_anim
                        )
                    )
                    showToastRes(R.string.common_input_phone)
                    return
                }
                // The code is passed first and the phone number second.
                viewModel.bindPhone(
                    et_verificationCode.text.toString(),
                    et_phoneNumber.text.toString()
                )
                // Progress stays until messageData or generalError switches the button to success
                // or error.
                btn_commit.showProgress()
            }
            cv_countdown -> {
                if (!CommonUtils.isPhoneNumber(et_phoneNumber.text.toString())) {
                    et_phoneNumber.startAnimation(
                        AnimationUtils.loadAnimation(
                            context, R.anim.shake_anim
                        )
                    )
                    showToastRes(R.string.common_input_phone)
                    return
                }
                showLoadingDialog()
                viewModel.sendVerifyCode(
                    et_phoneNumber.text.toString(),
                    VerifyCodeGetEnum.MOD_TELEPHONE.name
                )
            }
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BindPhoneActivity::class.java))
        }
    }
}
