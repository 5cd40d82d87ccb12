/*
 * Robolectric tests for account-security screens run against TestBackend. Each test starts a
 * screen the way its caller would, types into fields, taps controls, then checks the exact JSON
 * bodies or queries sent, the toasts shown and the next Activity started. signedIn gives every
 * test a session with the phone 13800000000, and close() shuts screens left open.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.session.UserSession
import com.dortalor.tuanpin.entity.UserEntity
import com.dortalor.tuanpin.ui.activity.BindPhoneActivity
import com.dortalor.tuanpin.ui.activity.ChangePasswordActivity
import com.dortalor.tuanpin.ui.activity.LoginActivity
import com.dortalor.tuanpin.ui.activity.SetPayPassWordActivity
import com.dortalor.tuanpin.ui.activity.VerifyPhoneActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J16 verify own phone, J17 change password, J18 change bound phone, J19 pay password, J20 cancel account. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * A getter, so each use asks ApplicationProvider again and sees the current test's
     * application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    @Before
    fun signedIn() {
        TestBackend.attach(app)
        UserSession.token = "stub-token-0001"
        // The session phone 13800000000 is what the verify screen masks and what the send-code
        // bodies carry.
        UserSession.user = UserEntity("stub-token-0001", "TP10001", "测试用户", "13800000000", null, null, null, "0", false, false, false, false)
    }

    /**
     * setup() drives create, start, postCreate, resume and visible, so the views are ready to type
     * into.
     */
    private fun <T : Activity> open(clazz: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(clazz, intent).setup().get()

    /** The screen the next ones are started from (the settings screen in the app). */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /** VerifyPhoneActivity as the settings screen starts it. */
    private fun verify(type: String): VerifyPhoneActivity {
        // start only records the intent; the screen is built from that intent in open.
        VerifyPhoneActivity.start(host, type)
        return open(VerifyPhoneActivity::class.java, nextStarted())
    }

    /**
     * Replaces the whole text, so a later call overwrites earlier input in the same field.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * findViewById<TextView> also covers buttons, since Button extends TextView.
     */
    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()
    private fun requests(path: String) = TestBackend.requests("POST", path)
    /**
     * Each read takes an intent off Robolectric's started-activity record, so it is not returned
     * again.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    /** Sends the code, types it and submits; waits for the screen to close. */
    private fun VerifyPhoneActivity.passWith(code: String) {
        // Tapping the countdown sends the code; waiting for the sent toast makes sure the send
        // finished before the code is typed.
        click(R.id.cv_countdown)
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        type(R.id.et_verificationCode, code)
        click(R.id.btn_next)
        TestBackend.idleUntil { isFinishing }
    }

    /** Screens left open get layout passes in later tests. */
    @After
    fun close() = TestBackend.closeScreens()

    @Test
    fun verifyOwnPhoneLeadsToBindingANewOne() {
        // Verifying with MOD_TELEPHONE leads on to binding a new phone.
        val screen = verify("MOD_TELEPHONE")
        assertEquals("138****0000", screen.findViewById<TextView>(R.id.tv_phoneNumber).text.toString())
        screen.passWith("123456")
        // single() also proves exactly one send and one verify went out; the verify body adds the
        // typed code.
        assertEquals("""{"phone":"13800000000","num":"MOD_TELEPHONE"}""", requests("/user/api/sms/code/send").single().body())
        assertEquals("""{"code":"123456","num":"MOD_TELEPHONE","phone":"13800000000"}""", requests("/user/api/sms/code/verify").single().body())
        assertEquals(BindPhoneActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun shortOrRefusedCodeKeepsTheVerifyScreen() {
        val screen = verify("MOD_TELEPHONE")
        // A three-digit code is refused on the device: the toast appears and no verify request
        // goes out.
        screen.type(R.id.et_verificationCode, "123")
        screen.click(R.id.btn_next)
        assertEquals(app.getString(R.string.code_input_error), ShadowToast.getTextOfLatestToast())
        assertTrue(requests("/user/api/sms/code/verify").isEmpty())

        // Replaces the verify reply with an error code; its msg is toasted and the screen stays
        // open.
        TestBackend.server.put("POST /user/api/sms/code/verify", """{"code":"A0400","msg":"验证码错误"}""")
        screen.type(R.id.et_verificationCode, "999999")
        screen.click(R.id.btn_next)
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun changeLoginPassword() {
        ChangePasswordActivity.start(host)
        val screen = open(ChangePasswordActivity::class.java, nextStarted())
        // The send body carries MOD_PASSWORD though nothing passed it, so this screen picks the
        // code type.
        screen.type(R.id.et_change_phone, "13800000000")
        screen.click(R.id.cv_countdown)
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        assertEquals("""{"phone":"13800000000","num":"MOD_PASSWORD"}""", requests("/user/api/sms/code/send").single().body())
        screen.type(R.id.et_change_verificationCode, "222222")
        // abc is refused locally with the register password message before any request.
        screen.type(R.id.et_change_password, "abc")
        screen.click(R.id.btn_change_commit)
        assertEquals(app.getString(R.string.register_password_invalid), ShadowToast.getTextOfLatestToast())

        // abc12345 has letters and digits and enough length, so the reset posts phone, code and
        // new password to forget-pwd.
        screen.type(R.id.et_change_password, "abc12345")
        screen.click(R.id.btn_change_commit)
        TestBackend.idleUntil { screen.isFinishing }
        assertEquals(
            """{"userPhone":"13800000000","verifyCode":"222222","newPassword":"abc12345"}""",
            requests("/user/api/sms/forget-pwd").single().body()
        )
    }

    @Test
    fun changeBoundPhoneThenLogInAgain() {
        BindPhoneActivity.start(host)
        val screen = open(BindPhoneActivity::class.java, nextStarted())
        screen.type(R.id.et_phoneNumber, "13900000000")
        screen.click(R.id.cv_countdown)
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        screen.type(R.id.et_verificationCode, "333333")
        screen.click(R.id.btn_commit)
        TestBackend.idleUntil { screen.isFinishing }
        assertEquals("""{"verifyCode":"333333","phone":"13900000000"}""", requests("/user/api/user/edit-phone").single().body())
        // A successful phone change toasts, closes the screen and sends the user to LoginActivity.
        assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun setPayPasswordInTwoSteps() {
        // Passing MOD_PAID_PASSWORD verification opens the first pay-password screen.
        verify("MOD_PAID_PASSWORD").passWith("444444")
        val set = open(SetPayPassWordActivity::class.java, nextStarted())
        set.type(R.id.cet_phoneNumber, "135790")
        set.click(R.id.btn_next)
        // The second SetPayPassWordActivity is the confirm step, titled for confirmation.
        val confirm = open(SetPayPassWordActivity::class.java, nextStarted())
        assertEquals("确认新支付密码", confirm.findViewById<TextView>(R.id.tv_title).text.toString())
        // 135791 differs from 135790 in one digit, so the mismatch toast shows and nothing is
        // posted.
        confirm.type(R.id.cet_phoneNumber, "135791")
        confirm.click(R.id.btn_next)
        assertEquals("两次输入不一致，请重新输入", ShadowToast.getTextOfLatestToast())
        assertTrue(requests("/user/api/user/edit-paid-psd").isEmpty())

        confirm.type(R.id.cet_phoneNumber, "135790")
        confirm.click(R.id.btn_next)
        TestBackend.idleUntil { confirm.isFinishing }
        // The request carries the code from the verify step with the new password, and the session
        // user then has a pay password set.
        assertEquals("""{"verifyCode":"444444","userPaidPassword":"135790"}""", requests("/user/api/user/edit-paid-psd").single().body())
        assertEquals(true, UserSession.user!!.setPaidPsd)
    }

    @Test
    fun cancelAccountAfterVerifying() {
        // LOGOUT verification goes straight to cancelling the account.
        val screen = verify("LOGOUT")
        screen.passWith("555555")
        assertEquals("""{"phone":"13800000000","num":"LOGOUT"}""", requests("/user/api/sms/code/send").single().body())
        // The code goes in the query as smsCode, and the session token ends null or empty.
        assertEquals("smsCode=555555", requests("/user/api/user/logout").single().query())
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast())
        assertTrue(UserSession.token.isNullOrEmpty())
    }
}
