/*
 * Walks the Mine tab and the screens behind it: header when logged in or out, every entry's
 * target, profile editing, settings, cache clearing, logout, update checks, the about page and the
 * debug environment switcher. Each test starts with TestBackend attached and UserSession cleared,
 * so the tab is logged out unless logIn sets a token and user first. mineTab returns the
 * MineFragment's view, and openFromMine clicks on it and starts the activity from the intent the
 * app built. Dialog steps act on ShadowDialog.getLatestDialog, so each must come right after the
 * click that opened that dialog.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.content.ContentValues
import android.provider.MediaStore
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.session.UserSession
import app.util2.EnvConfig
import com.dortalor.base.widget.view.SettingBar
import com.dortalor.tuanpin.entity.LoginEvent
import com.dortalor.tuanpin.entity.SwitchIndexEvent
import com.dortalor.tuanpin.entity.UserEntity
import com.dortalor.tuanpin.ui.activity.AboutActivity
import com.dortalor.tuanpin.ui.activity.AddressListActivity
import com.dortalor.tuanpin.ui.activity.DebugActivity
import com.dortalor.tuanpin.ui.activity.ImageCropActivity
import com.dortalor.tuanpin.ui.activity.ImageSelectActivity
import com.dortalor.tuanpin.ui.activity.LoginActivity
import com.dortalor.tuanpin.ui.activity.MainActivity
import com.dortalor.tuanpin.ui.activity.NormalOrderListActivity
import com.dortalor.tuanpin.ui.activity.PersonalActivity
import com.dortalor.tuanpin.ui.activity.SettingActivity
import com.dortalor.tuanpin.ui.activity.WalletActivity
import com.dortalor.tuanpin.ui.activity.WebViewActivity
import com.dortalor.tuanpin.ui.fragment.MineFragment
import org.greenrobot.eventbus.EventBus
import org.junit.After
import com.hjq.bar.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File

/** J21 Mine tab, J22 profile, J23 settings, J24 manual update check, J25 about, J26 debug environment. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    @Before
    fun backend() {
        TestBackend.attach(app)
        // Clearing keeps a session left by an earlier test from making the tab look logged in.
        UserSession.clear()
    }

    @After
    fun close() = TestBackend.closeScreens()

    private fun logIn() {
        // Token and user are both set: the token marks the session, and the page reads name and
        // invite code from the user entity.
        UserSession.token = "stub-token-0001"
        UserSession.user = UserEntity("stub-token-0001", "TP10001", "测试用户", "13800000000", null, "MAN", "1990-01-01",
            null, null, null, null, null)
    }

    /** MainActivity from its start, switched to tab 3. */
    private fun mineTab(): View {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        EventBus.getDefault().post(SwitchIndexEvent(3))
        // The tab switch posted above only runs once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless exactly one MineFragment is attached.
        return main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun mineTabLoggedOutOffersLogin() {
        val page = mineTab()
        // Logged out, the login prompt replaces the user name and the balance shows zero.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_goLogin).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_userName).visibility)
        assertTrue(page.text(R.id.tv_userMoney).contains("0.00"))
        page.findViewById<View>(R.id.tv_goLogin).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /** 我的 → 首页 → 我的 keeps the Mine page, whose hooks run once per fragment. */
    @Test
    fun mineTabAgainAfterHome() {
        val page = mineTab()
        // Going home and back to Mine must reuse the page from the first switch: that same view is
        // shown again, still in its logged-out state.
        EventBus.getDefault().post(SwitchIndexEvent(0))
        shadowOf(Looper.getMainLooper()).idle()
        EventBus.getDefault().post(SwitchIndexEvent(3))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isShown)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_goLogin).visibility)
    }

    @Test
    fun mineTabLoggedInShowsUserAndBalances() {
        logIn()
        val page = mineTab()
        // Balances arrive from the account request after the page opens, while name and invite
        // code come from the session.
        TestBackend.idleUntil { page.text(R.id.tv_userMoney).contains("100.00") }
        assertEquals("测试用户", page.text(R.id.tv_userName))
        assertEquals("邀请码：TP10001", page.text(R.id.tv_inviteCode))
        assertTrue(page.text(R.id.tv_cumulativeEarnings).contains("128.50"))
        assertTrue(page.text(R.id.tv_cumulativeDrawings).contains("200.00"))
    }

    @Test
    fun loginEventRefreshesTheTab() {
        val page = mineTab()
        logIn()
        // The login prompt is checked straight after posting, without idling, so the tab must
        // update within the post; balances follow once the request answers.
        EventBus.getDefault().post(LoginEvent(true))
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_goLogin).visibility)
        TestBackend.idleUntil { page.text(R.id.tv_userMoney).contains("100.00") }
    }

    @Test
    fun accountErrorIsToasted() {
        logIn()
        // With an error code on the account call, its msg is toasted.
        TestBackend.server.put("GET /user/api/user-money-record/mine-account", """{"code":"B0001","msg":"账户异常","data":null}""")
        mineTab()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "账户异常" }
    }

    @Test
    fun entriesOpenTheirScreens() {
        logIn()
        val page = mineTab()
        // Each call takes one started intent, the one this click produced.
        fun open(id: Int): Intent {
            page.findViewById<View>(id).performClick()
            return shadowOf(app).nextStartedActivity
        }
        assertEquals(SettingActivity::class.java.name, open(R.id.iv_setting).component!!.className)
        assertEquals(PersonalActivity::class.java.name, open(R.id.iv_head).component!!.className)
        // The four order entries open the same list; their index here, 0 to 3, must equal
        // KEY_POSITION, so waitReceive gives 3, and a missing extra reads -1 and fails.
        listOf(R.id.dtv_order_all, R.id.dtv_order_waitPay, R.id.dtv_order_waitSend, R.id.dtv_order_waitReceive)
            .forEachIndexed { tab, id ->
                val intent = open(id)
                assertEquals(NormalOrderListActivity::class.java.name, intent.component!!.className)
                assertEquals(tab, intent.getIntExtra("KEY_POSITION", -1))
            }
        // The address entry opens the address list in its show mode.
        assertEquals("show", open(R.id.dtv_address).also {
            assertEquals(AddressListActivity::class.java.name, it.component!!.className)
        }.getStringExtra("TYPE"))
        listOf(R.id.ll_balance, R.id.ll_drawMoney, R.id.dtv_wallet).forEach {
            assertEquals(WalletActivity::class.java.name, open(it).component!!.className)
        }
        val invite = open(R.id.dtv_invite)
        assertEquals(WebViewActivity::class.java.name, invite.component!!.className)
        // The invite page carries the user's invite code, TP10001 from logIn, as a query
        // parameter.
        assertTrue(invite.getStringExtra("url")!!.endsWith("/InviteFriends?code=TP10001"))
        // This entry starts an implicit ACTION_VIEW intent, which has no component to compare.
        assertEquals(Intent.ACTION_VIEW, open(R.id.iv_lesstar).action)
        // Compared by simple class name; shortClassName may be written relative to the package,
        // and keeping only what follows the last dot covers both forms.
        mapOf(
            R.id.iv_msg to "MessageActivity", R.id.dtv_secKill to "SecKillOrderListActivity",
            R.id.ll_earnings to "DispenseActivity", R.id.dtv_distribution to "DispenseActivity",
            R.id.dtv_score to "ScoreActivity", R.id.dtv_group to "HeyGroupOrderListActivity",
            R.id.dtv_complain to "ComplainActivity", R.id.dtv_score_record to "ScoreOrderListActivity",
            R.id.dtv_blindBox_record to "BlindBoxRecordActivity", R.id.ll_activity to "NormalGoodsActivity"
        ).forEach { (id, screen) -> assertEquals(screen, open(id).component!!.shortClassName.substringAfterLast('.')) }
    }

    private fun <T : android.app.Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The screen the Mine tab's view opens, started with the intent the app built. */
    private fun <T : android.app.Activity> openFromMine(id: Int): T {
        // Builds a fresh MainActivity on every call, so each test gets its own Mine page.
        mineTab().findViewById<View>(id).performClick()
        return start(shadowOf(app).nextStartedActivity)
    }

    private fun confirmLatestDialog() =
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_message_confirm).performClick()

    @Test
    fun profileSavesTheEditedNickname() {
        logIn()
        val screen = openFromMine<PersonalActivity>(R.id.iv_head)
        // The title bar's right view acts as the save button, unclickable until something in the
        // profile changes.
        val save = screen.findViewById<TitleBar>(R.id.titleBar).rightView
        val name = screen.findViewById<EditText>(R.id.et_userName)
        assertEquals("测试用户", name.text.toString())
        assertFalse(save.isClickable)
        name.setText("一二三四五六七八")
        // Eight characters typed, six kept: the name field caps input at six.
        assertEquals("一二三四五六", name.text.toString())
        save.performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "资料已更新" }
        // Only the changed field is sent, and once saved the button is disabled again.
        assertEquals("""{"userName":"一二三四五六"}""", TestBackend.requests("PUT", "/user/api/user/update-info").single().body())
        assertFalse(save.isClickable)
    }

    @Test
    fun profileSendsAvatarSexAndBirthday() {
        logIn()
        val screen = openFromMine<PersonalActivity>(R.id.iv_head)
        // avatar: the device's media offers an image; it is picked, then cropped
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // An 8×8 PNG in MediaStore gives the picker's answer real image bytes.
        val image = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "avatar.png"); put(MediaStore.Images.Media.MIME_TYPE, "image/png") })!!
        app.contentResolver.openOutputStream(image)!!.use { it.write(png.toByteArray()) }
        screen.findViewById<View>(R.id.fl_person_data_avatar).performClick()
        val select = start<ImageSelectActivity>(shadowOf(app).nextStartedActivity)
        // Answering the picker with the image Uri makes the app start the crop screen.
        shadowOf(select).receiveResult(shadowOf(select).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(image))
        val crop = start<ImageCropActivity>(shadowOf(app).nextStartedActivity)
        val cropAsked = shadowOf(crop).nextStartedActivityForResult.intent
        // The cropped output goes into the crop screen's cache dir under the last path segment of
        // KEY_OUTPUT, the file the app reads once the crop reports success.
        File(crop.cacheDir, crop.intent.getStringExtra("KEY_OUTPUT")!!.substringAfterLast('/')).writeBytes(png.toByteArray())
        shadowOf(crop).receiveResult(cropAsked, Activity.RESULT_OK, null)
        // sex and birthday from their dialogs
        screen.findViewById<View>(R.id.sb_person_data_gender).performClick()
        // Child 1 of the sex dialog's option container is the second option, which the body
        // reports as WOMAN.
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.ll_ui_container).getChildAt(1).performClick()
        screen.findViewById<View>(R.id.sb_person_data_birthday).performClick()
        // DatePicker months count from 0, so month 4 is May and the bar shows 1995-05-06.
        ShadowDialog.getLatestDialog().findViewById<DatePicker>(R.id.dp_date).updateDate(1995, 4, 6)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        assertEquals("1995-05-06", screen.findViewById<SettingBar>(R.id.sb_person_data_birthday).rightText.toString())
        screen.findViewById<TitleBar>(R.id.titleBar).rightView.performClick()
        TestBackend.idleUntil { TestBackend.requests("PUT", "/user/api/user/update-info").isNotEmpty() }
        val body = JSONObject(TestBackend.requests("PUT", "/user/api/user/update-info").single().body())
        // The keys are compared as an ordered list, so field order is part of the check; the
        // untouched nickname is not sent.
        assertEquals(listOf("userIcon", "userIconSuffix", "userSex", "userBir"), body.keys().asSequence().toList())
        assertTrue(body.getString("userIcon").isNotBlank())
        assertEquals("jpg", body.getString("userIconSuffix"))
        assertEquals("WOMAN", body.getString("userSex"))
        assertEquals("1995-05-06", body.getString("userBir"))
    }

    @Test
    fun settingsRowsOpenTheirScreens() {
        logIn()
        val screen = openFromMine<SettingActivity>(R.id.iv_setting)
        fun open(id: Int): Intent {
            screen.findViewById<View>(id).performClick()
            return shadowOf(app).nextStartedActivity
        }
        // Rows that open the same screen are told apart by extras: type for account changes,
        // PLATFORM for payment accounts, url for web pages.
        assertEquals("MOD_PAID_PASSWORD", open(R.id.sb_setting_pay_password).getStringExtra("type"))
        assertEquals("MOD_TELEPHONE", open(R.id.sb_setting_phone).getStringExtra("type"))
        assertEquals("LOGOUT", open(R.id.sb_setting_unsubscribe).getStringExtra("type"))
        assertEquals("WE_CHAT_PAY", open(R.id.sb_setting_wx).getStringExtra("PLATFORM"))
        assertEquals("ALI_PAY", open(R.id.sb_setting_aliPay).getStringExtra("PLATFORM"))
        assertTrue(open(R.id.sb_setting_agreement).getStringExtra("url")!!.endsWith("/userLogon"))
        assertTrue(open(R.id.sb_setting_privacy).getStringExtra("url")!!.endsWith("/privacy"))
        mapOf(
            R.id.sb_setting_login_password to "ChangePasswordActivity", R.id.sb_setting_about to "AboutActivity",
            R.id.sb_setting_bankCar to "BankCardShowActivity", R.id.sb_setting_complain to "ComplainActivity"
        ).forEach { (id, name) -> assertEquals(name, open(id).component!!.className.substringAfterLast('.')) }
    }

    @Test
    fun settingsHideAccountRowsWhenLoggedOut() {
        // No logIn here, so the account-only rows are hidden while about stays visible.
        val screen = openFromMine<SettingActivity>(R.id.iv_setting)
        listOf(R.id.sb_setting_exit, R.id.sb_setting_unsubscribe, R.id.sb_setting_phone, R.id.sb_setting_pay_password)
            .forEach { assertEquals(View.GONE, screen.findViewById<View>(it).visibility) }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.sb_setting_about).visibility)
    }

    @Test
    fun settingsShowAndClearTheCache() {
        // 1 shl 20 is 1,048,576 bytes, shown as 1.00MB.
        File(app.cacheDir, "cached.bin").writeBytes(ByteArray(1 shl 20))
        val screen = openFromMine<SettingActivity>(R.id.iv_setting)
        val cache = screen.findViewById<SettingBar>(R.id.sb_setting_cache)
        assertEquals("1.00MB", cache.rightText.toString())
        cache.performClick()
        // Clearing waits for confirmation in a dialog, then the bar reads 0B once it is done.
        confirmLatestDialog()
        TestBackend.idleUntil { cache.rightText.toString() == "0B" }
        assertFalse(File(app.cacheDir, "cached.bin").exists())
    }

    @Test
    fun logOutReturnsTheMineTabToLogin() {
        logIn()
        // The Mine page stays alive under the settings screen, so its state can be read after
        // logout.
        val page = mineTab()
        page.findViewById<View>(R.id.iv_setting).performClick()
        val screen = start<SettingActivity>(shadowOf(app).nextStartedActivity)
        screen.findViewById<View>(R.id.sb_setting_exit).performClick()
        // Confirming logs out at once: the token is cleared, settings finishes and the Mine page
        // returns to its logged-out look, all without idling.
        confirmLatestDialog()
        assertTrue(UserSession.token.isNullOrBlank())
        assertTrue(screen.isFinishing)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_goLogin).visibility)
        assertTrue(page.text(R.id.tv_userMoney).contains("0.00"))
    }

    @Test
    fun manualUpdateCheckSaysUpToDate() {
        val screen = openFromMine<SettingActivity>(R.id.iv_setting)
        // Opening the screens may already send a version check, so the count is taken before the
        // click and exactly one more must follow it.
        val before = TestBackend.requests("POST", "/user/common/user/checkVersion").size
        screen.findViewById<View>(R.id.sb_setting_update).performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "已是最新版本~" }
        assertEquals(before + 1, TestBackend.requests("POST", "/user/common/user/checkVersion").size)
    }

    @Test
    fun manualUpdateCheckOffersANewerVersion() {
        val screen = openFromMine<SettingActivity>(R.id.iv_setting)
        // A newer appVersion in the answer produces a dialog whose title ends with that version,
        // 2.0.0 here.
        TestBackend.server.put("POST /user/common/user/checkVersion", """{"code":"00000","msg":"ok","data":""" +
            """{"appVersion":"2.0.0","isMandatoryUpdate":false,"appNote":"修复问题","appUrl":"http://127.0.0.1/app.apk","appVersionNumber":2}}""")
        screen.findViewById<View>(R.id.sb_setting_update).performClick()
        // getLatestDialog can be null until the answer arrives; ?. keeps the wait going instead of
        // throwing.
        TestBackend.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("发现新版本2.0.0", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message_title).text.toString())
    }

    @Test
    fun aboutShowsTheVersion() {
        val settings = openFromMine<SettingActivity>(R.id.iv_setting)
        settings.findViewById<View>(R.id.sb_setting_about).performClick()
        val about = start<AboutActivity>(shadowOf(app).nextStartedActivity)
        // The about page shows the app's version after the prefix 当前版本.
        assertEquals("当前版本 2.1.4", about.findViewById<TextView>(R.id.tv_version).text.toString())
    }

    @Test
    fun debugRowsSwitchTheEnvironmentAndBaseUrlStillWins() {
        logIn()
        // Opened directly, with a user logged in, so the logout that follows a switch can be seen.
        val screen = start<DebugActivity>(Intent(app, DebugActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rv_debug)
        // Rows are only created once the list is measured and laid out, which
        // findViewHolderForAdapterPosition needs.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        // Row 0 shows the current environment; rows 1 to 3 switch it.
        assertEquals(EnvConfig.getEnvironment(), row(0).findViewById<TextView>(R.id.tvDes).text.toString())
        // The config file is read from the app's external DCIM files dir when external storage is
        // mounted, else from its cache dir.
        val config = File(if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            app.getExternalFilesDir(Environment.DIRECTORY_DCIM) } else app.cacheDir, "config.properties")
        // Rows 1, 2 and 3 write uat, release and pre_prod as key_environment, so clicking row 2
        // leaves key_environment=release.
        mapOf(1 to "uat", 2 to "release", 3 to "pre_prod").forEach { (i, env) ->
            row(i).performClick()
            assertTrue(config.readText().contains("key_environment=$env"))
        }
        // A switch toasts, clears the token and writes a key_base_url line, while EnvConfig still
        // reports TestBackend's base URL.
        assertEquals("切换成功，系统将自动退出", ShadowToast.getTextOfLatestToast())
        assertTrue(UserSession.token.isNullOrBlank())
        assertTrue(config.readText().contains("key_base_url="))
        assertEquals(TestBackend.server.baseUrl(), EnvConfig.getBaseUrl())
    }
}
