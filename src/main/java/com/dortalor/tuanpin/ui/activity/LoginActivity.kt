/*
 * byCode is the only screen state. The switch flips it, showMode shows the matching field, and
 * submit reads that field and calls the matching LoginVM login. Every outcome arrives through
 * LoginVM's LiveData: a user ends the screen, a code-request result starts the countdown, and an
 * error either moves on to phone binding or resets the button. The WeChat path returns through
 * EventBus, so the screen registers in initView and unregisters in onDestroy, where PayManager is
 * unregistered as well.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.util2.AppInstallChecker
import app.util2.CommonUtils
import com.dortalor.base.widget.view.CountdownView
import com.dortalor.base.widget.view.PasswordEditText
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.base.widget.view.SubmitButton
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.WechatLoginEvent
import com.dortalor.tuanpin.entity.enums.VerifyCodeGetEnum
import com.dortalor.tuanpin.viewmodel.LoginVM
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pay.PayManager

/**
 * Log in with phone and password, or with phone and an SMS code; the switch under the form
 * changes between the two. WeChat login asks WeChat for a code, which comes back as
 * WechatLoginEvent; a WeChat account with no phone yet (B0404) goes on to WxBindPhoneActivity.
 * A successful login closes the screen.
 */
class LoginActivity : AppActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            // Starting an activity from a non-activity context needs NEW_TASK, or Android throws.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val viewModel by lazy { ViewModelProvider(this)[LoginVM::class.java] }
    /**
     * False means password mode, which showMode applies in initView.
     */
    private var byCode = false

    override fun getLayoutId() = R.layout.activity_login

    override fun initView() {
        setOnClickListener(
            findViewById<SubmitButton>(R.id.btn_login_commit),
            findViewById<CountdownView>(R.id.cv_login_countdown),
            findViewById<TextView>(R.id.tv_login_switch),
            findViewById<TextView>(R.id.tv_login_register),
            findViewById<TextView>(R.id.tv_login_wechat)
        )
        // Paired with the unregister in onDestroy, so WechatLoginEvent reaches this screen only
        // while it exists.
        EventBus.getDefault().register(this)
        showMode()
    }

    override fun observeViewModel() {
        // Any emitted user counts as success; the value itself isn't read here.
        viewModel.getUserLiveData().observe(this) {
            findViewById<SubmitButton>(R.id.btn_login_commit).showSucceed()
            finish()
        }
        viewModel.phoneResult.observe(this) {
            // The countdown starts only after the code request has succeeded.
            findViewById<CountdownView>(R.id.cv_login_countdown).start()
            showToast(it.msg)
        }
        viewModel.generalError.observe(this) {
            // The error code is matched as text. For this code the error isn't shown; binding
            // replaces this screen.
            if (it.errorCode == "B0404") {
                WxBindPhoneActivity.start(this)
                finish()
                return@observe
            }
            // generalError is shared by every request, so a failed code request also puts the
            // submit button into its error state.
            findViewById<SubmitButton>(R.id.btn_login_commit).showError()
            showToast(it.errorMessage)
        }
    }

    override fun onClick(view: View?) {
        // Read on every click, though only the countdown and submit branches use it.
        val phone = findViewById<RegexEditText>(R.id.et_login_phone).text.toString()
        when (view?.id) {
            R.id.tv_login_switch -> {
                byCode = !byCode
                showMode()
            }
            R.id.tv_login_register -> RegisterActivity.start(this)
            R.id.tv_login_wechat -> {
                // Checks the package name before calling PayManager, so a device without WeChat
                // gets a toast instead.
                if (!AppInstallChecker.isAppInstalled(this, "com.tencent.mm")) {
                    showToast("您未安装微信！")
                    return
                }
                PayManager.getInstance(this).register()
            }
            R.id.cv_login_countdown -> {
                // Both branches that use the phone number run the same check, so a malformed
                // number never reaches the view model.
                if (!CommonUtils.isPhoneNumber(phone)) {
                    showToastRes(R.string.phone_input_error)
                    return
                }
                viewModel.sendVerifyCode(phone, VerifyCodeGetEnum.LOGIN.name)
            }
            R.id.btn_login_commit -> {
                if (!CommonUtils.isPhoneNumber(phone)) {
                    showToastRes(R.string.phone_input_error)
                    return
                }
                // The field is chosen by mode. In code mode, for example, a typed password is
                // ignored.
                val secret = findViewById<TextView>(if (byCode) R.id.et_login_code else R.id.et_login_password).text.toString()
                if (secret.isBlank()) {
                    showToast(if (byCode) "请输入验证码" else "请输入密码")
                    return
                }
                // Progress shows only after both checks pass. The observers end it with
                // showSucceed, or with showError on failure.
                findViewById<SubmitButton>(R.id.btn_login_commit).showProgress()
                if (byCode) viewModel.loginByVerifyCode(phone, secret) else viewModel.loginByPassword(phone, secret)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxLoginEvent(event: WechatLoginEvent) {
        // A null or blank code shows a toast and makes no request.
        if (event.code.isNullOrBlank()) {
            showToast("微信登录失败，请重试")
        } else {
            viewModel.loginByWxCode(event.code)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PayManager.getInstance(this).unregister()
        EventBus.getDefault().unregister(this)
    }

    private fun showMode() {
        // GONE rather than INVISIBLE, so the hidden field takes no space.
        findViewById<PasswordEditText>(R.id.et_login_password).visibility = if (byCode) View.GONE else View.VISIBLE
        findViewById<View>(R.id.ll_login_code).visibility = if (byCode) View.VISIBLE else View.GONE
        // The switch's label names the other mode, the one a tap moves to.
        findViewById<TextView>(R.id.tv_login_switch).text = if (byCode) "密码登录" else "验证码登录"
    }
}
