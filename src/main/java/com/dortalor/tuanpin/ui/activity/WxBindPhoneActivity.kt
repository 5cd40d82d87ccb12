/*
 * Binds a phone number during WeChat sign-in: the user asks for a verification code, then commits,
 * which checks that WeChat is installed and registers the payment manager. The resulting WeChat
 * auth code arrives as an EventBus event and triggers the bind request through the view model. The
 * view model's LiveData closes the loading dialog and then either starts the countdown, finishes
 * the screen on success, or resets the commit button on error. EventBus registration in initView
 * is paired with unregistration in onDestroy.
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
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.WechatLoginEvent
import com.dortalor.tuanpin.entity.enums.VerifyCodeGetEnum
import com.dortalor.tuanpin.viewmodel.WxBindPhoneVM
import form.FormValidator
import kotlinx.android.synthetic.main.activity_wx_bind_phone.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.util2.AppInstallChecker
import app.util2.CommonUtils
import app.util2.DebugLog
import pay.PayManager

class WxBindPhoneActivity : AppActivity(), TextView.OnEditorActionListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, WxBindPhoneActivity::class.java))
        }
    }

    /**
     * Scoped to this activity through ViewModelProvider, so the same instance outlives
     * configuration changes; lazy delays creation until first use in observeViewModel or onClick.
     */
    private val viewModel: WxBindPhoneVM by  lazy { ViewModelProvider(this).get(WxBindPhoneVM::class.java) }



    override fun getLayoutId(): Int {
        return R.layout.activity_wx_bind_phone
    }

    override fun observeViewModel() {
        viewModel.phoneResult.observe(this){ result->
            dismissLoadingDialog()
            // The countdown starts only after the send-code request returns a result; a failure
            // goes to generalError and leaves the countdown idle.
            cv_countdown.start()
            result.msg?.let { showToast(it) }
        }
        viewModel.userLiveData.observe(this) { user ->
            dismissLoadingDialog()
            showToast("登录成功")
            btn_bind_commit.reset()
            finish()
        }
        viewModel.generalError.observe(this) { error ->
            dismissLoadingDialog()
            // This observer serves both the send-code and bind requests, so the commit button is
            // reset even when only the code request failed.
            btn_bind_commit.reset()
            showToast(error.errorMessage)
        }

    }

    override fun initView() {
        // Without this registration onWxLoginEvent never fires and a commit would leave the button
        // in progress.
        EventBus.getDefault().register(this)
        et_bind_invite.setOnEditorActionListener(this)
        setOnClickListener(cv_countdown, btn_bind_commit)
        FormValidator.with(this)
            .addView(et_bind_phone)
            .addView(et_bind_verificationCode)
            .setSubmitButton(btn_bind_commit)
            .build()
    }

    @SingleClick
    override fun onClick(view: View?) {
        if (view === cv_countdown) {
            // The phone number is checked before sending a code and again on commit, because the
            // field can be edited between the two.
            if (!CommonUtils.isPhoneNumber(et_bind_phone.text.toString())) {
                findViewById<ClearEditText>(R.id.et_bind_phone)
                    .startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                showToastRes(R.string.error_account)
                return
            }
            showLoadingDialog()
            // The enum constant's name is sent as the purpose of the code.
            viewModel.sendVerifyCode(et_bind_phone.text.toString(),VerifyCodeGetEnum.REGISTER.name)
        }else if(view === btn_bind_commit){
            if (!CommonUtils.isPhoneNumber(et_bind_phone.text.toString())) {
                findViewById<ClearEditText>(R.id.et_bind_phone)
                    .startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                btn_bind_commit.showError()
                showToastRes(R.string.error_account)
                return
            }
            // The button stays in progress until the bind succeeds, errors, WeChat is missing, or
            // an empty auth code arrives; each of these paths resets or finishes it.
            btn_bind_commit.showProgress()
            bindWechat()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        PayManager.getInstance(this).unregister()
        EventBus.getDefault().unregister(this)
    }
    // The WeChat auth code comes back through onWxLoginEvent
    private fun bindWechat() {
        // Checked by package name before registering, so no WeChat flow starts when the app is
        // absent.
        val isWeixinAvilible = AppInstallChecker.isAppInstalled(this, "com.tencent.mm")
        if (!isWeixinAvilible) {
            btn_bind_commit.reset()
            showToast("您未安装微信！")
            return
        }
        PayManager.getInstance(this).register()
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Done action triggers a commit, and only when the button is enabled; returning
        // false lets the system handle the key as usual.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            // 模拟点击登录按钮
            if (btn_bind_commit.isEnabled) {
                onClick(btn_bind_commit)
                true
            } else {
                false
            }
        } else false
    }

    /**
     * Runs on the main thread because it touches views.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    fun onWxLoginEvent(wxData: WechatLoginEvent) {
        // A null or blank code sends no bind request; the commit button is reset and a toast is shown.
        if(wxData.code.isNullOrBlank()){
            btn_bind_commit.reset()
            showToast("微信登录失败，请重试")
        }else{
            DebugLog.infoTagged("拿到微信Code", wxData.code)
            // Phone, code and invite text are read when the event arrives, not when commit was
            // pressed.
            viewModel.bindPhone(wxData.code, et_bind_phone.text.toString(), et_bind_verificationCode.text.toString(),et_bind_invite.text.toString())
        }

    }
}
