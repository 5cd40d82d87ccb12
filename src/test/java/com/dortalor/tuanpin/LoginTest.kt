/*
 * Drives the login, registration, WeChat phone-binding and expired-session flows through real
 * activities under Robolectric. Each test checks the exact JSON a flow posts and what ends up in
 * UserSession. Every test starts with TestBackend.attach and ends with TestBackend.closeScreens,
 * so scripted answers and screens never carry over between tests. Screens are opened from the
 * intent the app itself started, read back with shadowOf(app).nextStartedActivity. WeChat is
 * simulated end to end: installWechat makes its package visible, and wechatAnswers pushes an
 * authorisation result through the SDK channel into WXEntryActivity.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.session.UserSession
import com.dortalor.tuanpin.ui.activity.LoginActivity
import com.dortalor.tuanpin.ui.activity.RegisterActivity
import com.dortalor.tuanpin.ui.activity.ChangePasswordActivity
import com.dortalor.tuanpin.ui.activity.WebViewActivity
import com.dortalor.tuanpin.ui.activity.WxBindPhoneActivity
import com.dortalor.tuanpin.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J12 login (password, SMS code, WeChat), J13 register, J14 WeChat bind phone, J15 re-login on 401. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * A getter rather than a stored value, so every access reads the application of the test that
     * is running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    @Before
    fun backend() = TestBackend.attach(app)

    /** Screens subscribed to EventBus must not outlive their test. */
    @After
    fun close() = TestBackend.closeScreens()

    /**
     * setup() takes the activity through create, start and resume before get() returns it, so its
     * views and click listeners are ready.
     */
    private fun <T : Activity> open(clazz: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(clazz, intent).setup().get()

    /** LoginActivity as the app starts it. */
    private fun login(): LoginActivity {
        // The app's own start method builds the intent, and the test opens that captured intent
        // instead of one of its own, so any extras or flags the app adds are kept.
        LoginActivity.start(app)
        return open(LoginActivity::class.java, shadowOf(app).nextStartedActivity)
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()
    /**
     * Only the latest POST to the path is read; last() throws when none was sent, which fails the
     * test.
     */
    private fun body(path: String) = TestBackend.requests("POST", path).last().body()

    /** What WeChat sends back to <pkg>.wxapi.WXEntryActivity after an authorisation, through the SDK's channel. */
    private fun wechatAnswers(code: String?) {
        val bundle = Bundle()
        // A null code models the user cancelling: errCode becomes ERR_USER_CANCEL, otherwise
        // ERR_OK with the given code.
        SendAuth.Resp().apply {
            this.code = code
            errCode = if (code == null) BaseResp.ErrCode.ERR_USER_CANCEL else BaseResp.ErrCode.ERR_OK
        }.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        // The message targets this app's own package, so the SDK starts this package's
        // WXEntryActivity, which is then picked up as the next started activity.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp"
            this.bundle = bundle
        })
        val entry = open(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity)
        // The entry screen must close itself after passing the result on, or it would stay over
        // the login screen.
        assertTrue(entry.isFinishing)
    }

    /**
     * Registers a package under WeChat's package name in the shadow package manager; without it
     * the WeChat button only toasts, as wechatLoginWithoutWechatInstalledSaysSo shows.
     */
    private fun installWechat() =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature("00")) })

    @Test
    fun passwordLoginKeepsTheSession() {
        val screen = login()
        screen.type(R.id.et_login_phone, "13800000000")
        screen.type(R.id.et_login_password, "abc123")
        screen.click(R.id.btn_login_commit)
        // The request completes off the click, so the test idles until the screen finishes, which
        // here happens only after a successful login.
        TestBackend.idleUntil { screen.isFinishing }
        // Compared as an exact string, so field names and their order in the body are both
        // checked.
        assertEquals("""{"mobile":"13800000000","password":"abc123"}""", body("/user/api/login/normal"))
        assertEquals("stub-token-0001", UserSession.token)
        assertEquals("13800000000", UserSession.user!!.userPhone)
    }

    @Test
    fun badPhoneOrEmptyPasswordIsRefusedAndServerRefusalIsShown() {
        val screen = login()
        // "1380000" has only 7 digits and is refused on the device; the 11-digit number then
        // passes, and the empty password is caught next.
        screen.type(R.id.et_login_phone, "1380000")
        screen.click(R.id.btn_login_commit)
        assertEquals(app.getString(R.string.phone_input_error), ShadowToast.getTextOfLatestToast())
        screen.type(R.id.et_login_phone, "13800000000")
        screen.click(R.id.btn_login_commit)
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        // The journal is still empty, so both refusals happened before any request.
        assertTrue(TestBackend.server.journal().isEmpty())

        // A failure code with a msg: the app toasts the msg as is, keeps the token empty and
        // leaves the screen open.
        TestBackend.server.put("POST /user/api/login/normal", """{"code":"A0210","msg":"密码错误"}""")
        screen.type(R.id.et_login_password, "wrong1")
        screen.click(R.id.btn_login_commit)
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertTrue(UserSession.token.isNullOrEmpty())
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun smsCodeLogin() {
        val screen = login()
        // The switch puts the form in SMS mode, where the countdown view sends a code and the
        // commit posts msgCode instead of a password.
        screen.click(R.id.tv_login_switch)
        screen.type(R.id.et_login_phone, "13800000000")
        screen.click(R.id.cv_login_countdown)
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        // num carries the purpose of the code: LOGIN here, REGISTER in registerFromLogin.
        assertEquals("""{"phone":"13800000000","num":"LOGIN"}""", body("/user/api/sms/code/send"))
        screen.type(R.id.et_login_code, "123456")
        screen.click(R.id.btn_login_commit)
        TestBackend.idleUntil { screen.isFinishing }
        assertEquals("""{"mobile":"13800000000","msgCode":"123456"}""", body("/user/api/login/msg"))
        assertEquals("stub-token-0001", UserSession.token)
    }

    @Test
    fun wechatLoginWithoutWechatInstalledSaysSo() {
        login().click(R.id.tv_login_wechat)
        assertEquals("您未安装微信！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wechatLoginSendsWechatsCode() {
        installWechat()
        val screen = login()
        screen.click(R.id.tv_login_wechat)
        wechatAnswers("wx-code-1")
        TestBackend.idleUntil { screen.isFinishing }
        assertEquals("""{"code":"wx-code-1"}""", body("/user/api/wechat/app/login"))
        assertEquals("stub-token-0001", UserSession.token)
    }

    @Test
    fun wechatRefusalSendsNothing() {
        login()
        // WeChat is neither installed nor asked here; a cancelled answer alone must give the
        // failure toast and no backend call.
        wechatAnswers(null)
        assertEquals("微信登录失败，请重试", ShadowToast.getTextOfLatestToast())
        assertTrue(TestBackend.server.journal().isEmpty())
    }

    @Test
    fun unboundWechatBindsAPhone() {
        installWechat()
        // B0404 from the WeChat login makes the app close the login screen and start
        // WxBindPhoneActivity instead of storing a session.
        TestBackend.server.put("POST /user/api/wechat/app/login", """{"code":"B0404","msg":"未绑定手机号"}""")
        val screen = login()
        wechatAnswers("wx-code-2")
        TestBackend.idleUntil { screen.isFinishing }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(WxBindPhoneActivity::class.java.name, next.component!!.className)

        val bind = open(WxBindPhoneActivity::class.java, next)
        bind.type(R.id.et_bind_phone, "13800000000")
        bind.type(R.id.et_bind_verificationCode, "654321")
        bind.type(R.id.et_bind_invite, "INV1")
        // Committing the bind form asks WeChat again; the code from that second answer, not the
        // first, is posted with phone, verifyCode and inviteCode.
        bind.click(R.id.btn_bind_commit)
        wechatAnswers("wx-code-3")
        TestBackend.idleUntil { bind.isFinishing }
        assertEquals(
            """{"code":"wx-code-3","phone":"13800000000","verifyCode":"654321","inviteCode":"INV1"}""",
            body("/user/api/wechat/app/binding")
        )
        assertEquals("stub-token-0001", UserSession.token)
    }

    @Test
    fun registerFromLogin() {
        login().click(R.id.tv_login_register)
        val screen = open(RegisterActivity::class.java, shadowOf(app).nextStartedActivity)
        screen.type(R.id.et_register_phone, "13900000000")
        screen.click(R.id.cv_register_countdown)
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        assertEquals("""{"phone":"13900000000","num":"REGISTER"}""", body("/user/api/sms/code/send"))
        screen.type(R.id.et_register_verificationCode, "111111")
        screen.type(R.id.et_register_password, "abc123")
        // The agreement box must be ticked, or the commit only toasts, as the next test shows.
        screen.findViewById<CheckBox>(R.id.checkbox_agreement).isChecked = true
        screen.click(R.id.btn_register_commit)
        TestBackend.idleUntil { screen.isFinishing }
        // The empty invite field is sent as an empty string, and userOrigin is APP.
        assertEquals(
            """{"mobile":"13900000000","msgCode":"111111","password":"abc123","userOrigin":"APP","inviteCode":""}""",
            body("/user/api/login/register")
        )
    }

    @Test
    fun registerNeedsTheAgreementAndLinksThePrivacyPage() {
        // Opened directly rather than from login, since only the form's own checks matter here.
        val screen = open(RegisterActivity::class.java, Intent(app, RegisterActivity::class.java))
        screen.type(R.id.et_register_phone, "13900000000")
        screen.type(R.id.et_register_verificationCode, "111111")
        screen.type(R.id.et_register_password, "abc123")
        screen.click(R.id.btn_register_commit)
        assertEquals("请先阅读并同意协议", ShadowToast.getTextOfLatestToast())
        assertTrue(TestBackend.server.journal().isEmpty())

        screen.click(R.id.tv_privacy)
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The privacy link starts WebViewActivity with a url extra whose path ends in /privacy.
        assertTrue(web.getStringExtra("url")!!.endsWith("/privacy"))
    }

    @Test
    fun unauthorisedAnswerClearsTheSessionAndOpensLogin() {
        // A non-empty token makes the app treat the user as logged in before the 401 comes back.
        UserSession.token = "expired"
        // In a Kotlin raw string ${'$'} gives a literal dollar sign, so the scripted body is
        // {"$status":401}, the 401 answer this test is about.
        TestBackend.server.put("POST /user/api/sms/code/send", """{"${'$'}status":401}""")
        val screen = open(ChangePasswordActivity::class.java, Intent(app, ChangePasswordActivity::class.java))
        screen.type(R.id.et_change_phone, "13800000000")
        screen.click(R.id.cv_countdown)
        // On 401 the app clears the token, finishes the screen that made the request and starts
        // LoginActivity.
        TestBackend.idleUntil { screen.isFinishing }
        assertTrue(UserSession.token.isNullOrEmpty())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
