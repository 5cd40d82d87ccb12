/*
 * Covers the wallet screens in Robolectric against the StubServer. The flows are balances and
 * recent records, the bill list by tab and date, and recharge through the pay cashier. They also
 * include withdrawal with its limits and payment password, withdrawal records, the bank card edit
 * after SMS verification, and binding a WE_CHAT_PAY payout account. @Before attaches TestBackend
 * and puts a user in UserSession. Tests open screens from a bare caller through next and wait with
 * idleUntil. Each flow is checked by the JSON body or query of the last matching request and by
 * what the screen then shows.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.session.UserSession
import com.dortalor.tuanpin.entity.UserEntity
import com.dortalor.tuanpin.ui.activity.AccountRecordActivity
import com.dortalor.tuanpin.ui.activity.BankCardEditActivity
import com.dortalor.tuanpin.ui.activity.BankCardShowActivity
import com.dortalor.tuanpin.ui.activity.BindPlatformActivity
import com.dortalor.tuanpin.ui.activity.DrawMoneyActivity
import com.dortalor.tuanpin.ui.activity.DrawMoneyRecordActivity
import com.dortalor.tuanpin.ui.activity.DrawSucceedActivity
import com.dortalor.tuanpin.ui.activity.ImageCropActivity
import com.dortalor.tuanpin.ui.activity.ImageSelectActivity
import com.dortalor.tuanpin.ui.activity.RechargeActivity
import com.dortalor.tuanpin.ui.activity.VerifyPhoneActivity
import com.dortalor.tuanpin.ui.activity.WalletActivity
import com.hjq.bar.TitleBar
import com.dortalor.tuanpin.TestBackend.next
import org.junit.After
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
import java.io.File

/** J68 wallet, J69 bill records, J70 recharge, J71 withdraw, J72 withdraw records, J73 bank card, J74 payout account. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    /**
     * A getter, so each use fetches the current test's application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    /** The screen the wallet's callers start it from (the Mine tab, the settings). */
    private val caller by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun backend() {
        TestBackend.attach(app)
        // The fourth argument is the phone number that the send-code body must carry in the payout
        // binding test.
        UserSession.user = UserEntity(
            "stub-token-0001", "TP10001", "测试用户", "13800000000", null, null, null, "0",
            true, false, false, true
        )
    }

    /** Screens subscribed to EventBus must not outlive their test. */
    @After
    fun close() = TestBackend.closeScreens()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Clicks the view on the right of the title bar, the entry that opens a screen's records or
     * its date picker.
     */
    private fun Activity.rightOfTitle() = findViewById<TitleBar>(R.id.titleBar).rightView.performClick()
    /**
     * Throws if the list has no adapter yet.
     */
    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id).adapter!!
    /**
     * Returns the body of the latest matching request and throws NoSuchElementException if none
     * was sent.
     */
    private fun body(method: String, path: String) = TestBackend.requests(method, path).last().body()

    /** Types into the open password dialog and confirms. */
    private fun enterPassword(password: String) {
        // The latest dialog must be the password dialog, or the lookups below find no views.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_input).setText(password)
        dialog.findViewById<TextView>(R.id.tv_ui_confirm).performClick()
    }

    private fun wallet(): WalletActivity {
        WalletActivity.start(caller)
        return next(WalletActivity::class.java)
    }

    @Test
    fun walletShowsBalancesAndRecentRecords() {
        val screen = wallet()
        // The three records of the default data show that the recent-records answer was bound. The
        // balances are read after that.
        TestBackend.idleUntil { screen.list(R.id.rv_balance_record).itemCount == 3 }
        assertEquals("100.00", screen.findViewById<TextView>(R.id.tv_usable_balance).text.toString())
        assertEquals("0.00", screen.findViewById<TextView>(R.id.tv_frozen_balance).text.toString())
        assertEquals(1, TestBackend.requests("GET", "/user/api/user-money-record/simple").size)
    }

    /** The bill-detail entry shows its word and a tap on it opens the records. */
    @Test
    fun billDetailEntryIsTapped() {
        val screen = wallet()
        val entry = screen.findViewById<TitleBar>(R.id.titleBar).rightView
        assertEquals("账单明细", entry.text.toString())
        // Gets the entry's window coordinates. A down and an up at its centre then pass through
        // the decor view's hit testing, rather than calling performClick.
        val at = IntArray(2).also { entry.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + entry.width / 2f, at[1] + entry.height / 2f, 0))
        }
        // The click from ACTION_UP is posted to the main looper, so it runs only on this pass.
        shadowOf(Looper.getMainLooper()).idle()
        next(AccountRecordActivity::class.java)
    }

    @Test
    fun billDetailListsByTabAndDate() {
        wallet().rightOfTitle()
        val screen = next(AccountRecordActivity::class.java)
        // The all page and the income page next to it each send one request.
        TestBackend.idleUntil { TestBackend.requests("POST", "/user/api/user-money-record/detail").size == 2 }
        // Compared as a set because the two pages load in no fixed order.
        val bodies = TestBackend.requests("POST", "/user/api/user-money-record/detail").map { it.body() }.toSet()
        // the pager holds the "all" page and the income page next to it
        assertEquals(setOf(
            """{"endDate":"","page":1,"size":15}""",
            """{"endDate":"","page":1,"size":15,"moneyChangeType":"INCOME"}"""
        ), bodies)

        // Clearing the journal makes the next count of 2 cover only the reloads after the date is
        // picked.
        TestBackend.server.clearJournal()
        screen.rightOfTitle()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_ui_confirm).performClick()
        TestBackend.idleUntil { TestBackend.requests("POST", "/user/api/user-money-record/detail").size == 2 }
        // After the picker is confirmed, both pages reload with an endDate written as four, two
        // and two digits.
        assertTrue(body("POST", "/user/api/user-money-record/detail").contains(Regex(""""endDate":"\d{4}-\d\d-\d\d"""")))
    }

    @Test
    fun rechargeGoesToThePayCashierWhichLeavesItUnpaid() {
        wallet().click(R.id.btn_recharge)
        // The controller is kept so the screen can be paused and resumed later.
        val controller = shadowOf(app).nextStartedActivity.let { Robolectric.buildActivity(RechargeActivity::class.java, it) }
        val screen = controller.setup().get()
        // The three pay ways from the default data must be listed before the recharge is sent.
        TestBackend.idleUntil { screen.list(R.id.rv_pay_way).itemCount == 3 }
        screen.click(R.id.btn_recharge)
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "no cashier here: the order is unpaid" }
        assertEquals("""{"rechargeValue":"100","payPlatform":"SAND_ALI_PAY_H5"}""", body("POST", "/user/api/user-recharge-record/recharge"))

        // back from the cashier: the record is checked and is still to be paid
        controller.pause().resume()
        TestBackend.idleUntil { TestBackend.requests("GET", "/user/api/user-recharge-record").isNotEmpty() }
        // The query carries the rechargeNo from the recharge answer and the same pay platform.
        assertEquals("rechargeNo=RC202406010001&payPlatform=SAND_ALI_PAY_H5", TestBackend.requests("GET", "/user/api/user-recharge-record").single().query())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The record is still unpaid, and the recharge screen stays open.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun withdrawWithThePaymentPassword() {
        // A balance of 50000.00 puts an amount of 300 within both the balance and the limits.
        TestBackend.server.put("GET /user/api/user-money-point", """{"code":"00000","msg":"","data":{"userMoney":"50000.00","userMoneyFrozen":"0.00","userPoint":"0"}}""")
        wallet().click(R.id.btn_drawMoney)
        val screen = next(DrawMoneyActivity::class.java)
        // The hint shows the balance once the answer is bound.
        TestBackend.idleUntil { screen.findViewById<EditText>(R.id.et_money).hint == "账户余额50000.00" }
        screen.findViewById<EditText>(R.id.et_money).setText("300")
        screen.click(R.id.btn_drawMoney)
        enterPassword("123456")
        // The screen finishes once the apply request is answered, so the body can be read after
        // that.
        TestBackend.idleUntil { screen.isFinishing }
        assertEquals("""{"drawingValue":"300","drawingsType":"BANK","paidPwd":"123456"}""", body("POST", "/user/api/drawings/apply"))
        val done = next(DrawSucceedActivity::class.java)
        // The success screen shows the amount sent and the bank as the payout way.
        assertEquals("300元", done.findViewById<TextView>(R.id.tv_pay_num).text.toString())
        assertEquals("提现方式：银行卡", done.findViewById<TextView>(R.id.tv_pay_way).text.toString())
    }

    @Test
    fun withdrawOutside200To20000IsRefused() {
        TestBackend.server.put("GET /user/api/user-money-point", """{"code":"00000","msg":"","data":{"userMoney":"50000.00"}}""")
        val screen = Robolectric.buildActivity(DrawMoneyActivity::class.java).setup().get()
        TestBackend.idleUntil { screen.findViewById<EditText>(R.id.et_money).hint == "账户余额50000.00" }
        // 199.99 is just under 200 and 20000.01 is just over 20000. Both are refused on the
        // screen, and no request is sent.
        screen.findViewById<EditText>(R.id.et_money).setText("199.99")
        screen.click(R.id.btn_drawMoney)
        assertEquals("提现金额不能少于200元", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.et_money).setText("20000.01")
        screen.click(R.id.btn_drawMoney)
        assertEquals("单日提现金额不能大于20000元", ShadowToast.getTextOfLatestToast())
        assertTrue(TestBackend.requests("POST", "/user/api/drawings/apply").isEmpty())
    }

    @Test
    fun withdrawAmountTakesNumbersOnly() {
        TestBackend.server.put("GET /user/api/user-money-point", """{"code":"00000","msg":"","data":{"userMoney":"50000.00"}}""")
        val money = Robolectric.buildActivity(DrawMoneyActivity::class.java).setup().get().findViewById<EditText>(R.id.et_money)
        TestBackend.idleUntil { money.hint == "账户余额50000.00" }
        // An input that is not a single number is refused as a whole and leaves the field empty.
        money.setText("1.2.3")
        assertEquals("", money.text.toString())
        money.setText("300")
        // Replacing the three digits of 300 with 5 gives a valid number, which stays.
        money.text.replace(0, 3, "5")
        assertEquals("5", money.text.toString())
    }

    @Test
    fun withdrawRecordsByMonth() {
        // Built directly. The right entry of its title bar opens the records.
        Robolectric.buildActivity(DrawMoneyActivity::class.java).setup().get().rightOfTitle()
        val screen = next(DrawMoneyRecordActivity::class.java)
        TestBackend.idleUntil { screen.list(R.id.rv_record).itemCount == 2 }
        // The first page is requested with an empty searchDate and 15 rows per page.
        assertEquals("""{"searchDate":"","page":1,"size":15}""", body("POST", "/user/api/drawings/page"))
    }

    @Test
    fun bankCardShownThenEditedAfterSmsVerification() {
        // The user starts without a bound card, and the test ends by checking that the flag is
        // set.
        UserSession.user = UserSession.user!!.copy(bandingBankCard = false)
        BankCardShowActivity.start(caller)
        val show = next(BankCardShowActivity::class.java)
        // Waits until the card answer fills in the number field.
        TestBackend.idleUntil { show.findViewById<TextView>(R.id.et_bankNo).text.isNotEmpty() }
        assertEquals("6217000000000000000", show.findViewById<TextView>(R.id.et_bankNo).text.toString())
        show.click(R.id.btn_commit)
        // Committing first asks for SMS verification: VerifyPhoneActivity starts with type
        // MOD_BANK_CARD.
        assertEquals("MOD_BANK_CARD", shadowOf(app).nextStartedActivity.also {
            assertEquals(VerifyPhoneActivity::class.java.name, it.component!!.className)
        }.getStringExtra("type"))

        // what the verify screen starts once the code is accepted
        BankCardEditActivity.start(caller, "TYPE_EDIT", "246810")
        // The code given to the edit screen is sent as verifyCode together with the new fields.
        val edit = next(BankCardEditActivity::class.java)
        edit.findViewById<EditText>(R.id.et_userName).setText("张三")
        edit.findViewById<EditText>(R.id.et_bankName).setText("中国银行杭州分行")
        edit.findViewById<EditText>(R.id.et_bankNo).setText("6217000000000000001")
        edit.click(R.id.btn_commit)
        TestBackend.idleUntil { edit.isFinishing }
        assertEquals(
            """{"verifyCode":"246810","userBankName":"张三","userBankAccount":"6217000000000000001","userBankLocation":"中国银行杭州分行"}""",
            body("POST", "/user/api/user/edit-bank-info")
        )
        // A successful edit marks the session user as having a bound card.
        assertTrue(UserSession.user!!.bandingBankCard!!)
    }

    @Test
    fun bindingWechatPayoutNeedsCodeAndQrImage() {
        BindPlatformActivity.start(caller, "WE_CHAT_PAY")
        val screen = next(BindPlatformActivity::class.java)
        // Asks for the SMS code. The phone number comes from the session user, and num names the
        // withdraw binding.
        screen.click(R.id.cv_countdown)
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        assertEquals("""{"phone":"13800000000","num":"MOD_WECHAT_WITHDRAW"}""", body("POST", "/user/api/sms/code/send"))
        screen.findViewById<EditText>(R.id.et_code).setText("135790")
        screen.findViewById<EditText>(R.id.et_name).setText("张三")
        // With a code and a name but no QR image, the commit is refused on the screen, as the next
        // two checks show.
        screen.click(R.id.btn_commit)
        assertEquals("请上传收款码", ShadowToast.getTextOfLatestToast())
        assertTrue(TestBackend.requests("POST", "/user/api/user-drawing/banding").isEmpty())

        // the QR image: picked in the system picker, then the crop screen (none here) is skipped
        screen.click(R.id.ll_upload)
        val select = next(ImageSelectActivity::class.java)
        // An 8 by 8 PNG written to the cache folder is the file that gets picked.
        val picked = File(app.cacheDir, "qr.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Answers the select screen's pending request with RESULT_OK and the file's URI.
        shadowOf(select).receiveResult(shadowOf(select).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = next(ImageCropActivity::class.java)
        // A cancelled crop still lets the picked image through, as the body checks below show.
        shadowOf(crop).receiveResult(shadowOf(crop).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)

        screen.click(R.id.btn_commit)
        TestBackend.idleUntil { screen.isFinishing }
        val sent = body("POST", "/user/api/user-drawing/banding")
        // Only the start and the end of the body are compared, and the icon field between them is
        // not.
        assertTrue(sent, sent.startsWith("""{"drawingBanding":"WE_CHAT_PAY","verifyCode":"135790","userWechatName":"张三","userWechatIcon":"""))
        assertTrue(sent, sent.endsWith(""","userWechatIconSuffix":"jpg"}"""))
        // Binding marks the session user's bandingWxPay flag.
        assertTrue(UserSession.user!!.bandingWxPay!!)
    }
}
