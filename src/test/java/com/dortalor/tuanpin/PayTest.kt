/*
 * Robolectric tests for the cashier (`PayActivity`) and the payment result screen
 * (`PaySucceedActivity`). `cashier()` opens the cashier through `PayActivity.start` from a plain
 * caller activity, builds the screen from the Intent that was started, and waits for two things:
 * the pay-way list must reach its expected row count, and the money and points request must have
 * gone out. Tests then choose a row, press pay and fill the password dialog. They check the posted
 * pay body, the toasts and the next activity. WeChat answers are delivered through the SDK's
 * message channel to the two entry activities, which must close as soon as they have handled the
 * answer.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.session.UserSession
import com.dortalor.tuanpin.entity.UserEntity
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.dortalor.tuanpin.ui.activity.NormalOrderDetailActivity
import com.dortalor.tuanpin.ui.activity.PayActivity
import com.dortalor.tuanpin.ui.activity.PaySucceedActivity
import com.dortalor.tuanpin.ui.activity.VerifyPhoneActivity
import com.dortalor.tuanpin.ui.adapter.PayWayAdapter
import com.dortalor.tuanpin.wxapi.WXEntryActivity
import com.dortalor.tuanpin.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayResp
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** J75 cashier (balance, points, pay SDK, WeChat pay), J76 payment result. */
@RunWith(RobolectricTestRunner::class)
class PayTest {

    /**
     * Read on every access, so it always returns the application Robolectric created for the
     * current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    /** The order-commit screen that opens the cashier. */
    private val caller by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun backend() {
        // Attached before the session user is set and before any screen exists, since the cashier
        // fetches the account when it opens.
        TestBackend.attach(app)
        // Every test starts with this user. `withoutAPaymentPasswordTheUserIsSentToSetOne` copies
        // it with `setPaidPsd` turned off, while the other tests rely on it reaching the password
        // dialog.
        UserSession.user = UserEntity(
            "stub-token-0001", "TP10001", "测试用户", "13800000000", null, null, null, "0",
            true, false, false, false
        )
    }

    /** Screens subscribed to EventBus must not outlive their test. */
    @After
    fun close() = TestBackend.closeScreens()

    /**
     * Checks that the expected class was started, then builds it from that exact Intent so its
     * extras reach the screen. It returns the controller so tests can pause and resume the screen
     * later.
     */
    private fun <T : Activity> next(clazz: Class<T>): ActivityController<T> {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(clazz.name, intent.component!!.className)
        return Robolectric.buildActivity(clazz, intent).setup()
    }

    /**
     * `minutes * 60_000L` is computed as a Long, so 11 minutes becomes 660000 ms before now. The
     * format matches the creation time the cashier is given: 1 minute keeps the order open, and 11
     * minutes makes it time out in `expiredOrderClosesTheCashier`.
     */
    private fun minutesAgo(minutes: Int) =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(System.currentTimeMillis() - minutes * 60_000L))

    /** The cashier as an order-commit screen opens it, once its pay ways are listed. */
    private fun cashier(payValue: String, type: OrderTypeEnum, rows: Int, payPoint: Float = 0f, created: String = minutesAgo(1)): ActivityController<PayActivity> {
        // The order code "NO202406010001" given here is the `orderCode` that every pay body is
        // checked for.
        PayActivity.start(caller, payValue, payPoint, "NO202406010001", created, type)
        val controller = next(PayActivity::class.java)
        // The adapter can still be unset during the first checks, so a missing list counts as zero
        // rows. The wait also requires the account request, so balance and points are known before
        // the test presses pay.
        TestBackend.idleUntil { (ways(controller.get())?.itemCount ?: 0) == rows && TestBackend.requests("GET", "/user/api/user-money-point").isNotEmpty() }
        return controller
    }

    /**
     * The cast is to a nullable type, so a list with no adapter gives null instead of throwing.
     */
    private fun ways(screen: Activity) = screen.findViewById<RecyclerView>(R.id.rv_pay_way).adapter as PayWayAdapter?
    private fun Activity.pay() = findViewById<View>(R.id.btn_pay).performClick()
    /**
     * Lays the list out at 1080 by 2000 so the row holder exists, then clicks it. In these tests
     * row 1 is the pay SDK way and row 2 is WeChat.
     */
    private fun Activity.choose(row: Int) = findViewById<RecyclerView>(R.id.rv_pay_way).apply { measure(0, 0); layout(0, 0, 1080, 2000) }
        .findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    /**
     * `single()` fails on zero requests and on two or more, so a doubled pay submission is caught
     * too.
     */
    private fun body(path: String) = TestBackend.requests("POST", path).single().body()

    /**
     * Fills whatever dialog opened last, which must be the password dialog with an `et_input`
     * field and a `tv_ui_confirm` button.
     */
    private fun enterPassword(password: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_input).setText(password)
        dialog.findViewById<TextView>(R.id.tv_ui_confirm).performClick()
    }

    @Test
    fun balancePaymentPostsTheOrderPayUrlAndTheUnpaidAnswerKeepsTheCashier() {
        // An ordinary order of 50 lists four pay ways.
        val screen = cashier("50", OrderTypeEnum.ORDINARY, rows = 4).get()
        // Ordinary orders ask for the account with the order total and points conversion switched
        // on.
        assertEquals("orderTotal=50&convertToPoint=true", TestBackend.requests("GET", "/user/api/user-money-point").single().query())
        screen.pay()
        enterPassword("123456")
        // The backend's default pay answer is unpaid, and the cashier reports that as a toast.
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "订单未支付" }
        assertEquals(
            """{"pointDeduct":false,"orderCode":"NO202406010001","payPlatform":"BALANCE","paidPwd":"123456"}""",
            body("/goods/api/normal-order/pay")
        )
        // An unpaid answer leaves the cashier open so the user can try again.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun paidAnswerOpensTheResultPageWhichLeadsToTheOrder() {
        // A paid answer carries the order id and payment time that the result page displays.
        TestBackend.server.put("POST /goods/api/normal-order/pay",
            """{"code":"00000","msg":"","data":{"orderId":"301","paymentTime":"2024-06-01 10:00:00","payPlatform":"BALANCE","orderType":"ORDINARY"}}""")
        val screen = cashier("50", OrderTypeEnum.ORDINARY, rows = 4).get()
        screen.pay()
        enterPassword("123456")
        // A paid answer closes the cashier and opens the result page.
        TestBackend.idleUntil { screen.isFinishing }
        val result = next(PaySucceedActivity::class.java).get()
        assertEquals("支付成功", result.findViewById<TextView>(R.id.tv_success_tip).text.toString())
        // The platform `BALANCE` is shown on the result page as the balance pay way label.
        assertEquals("支付方式：余额支付", result.findViewById<TextView>(R.id.tv_pay_way).text.toString())
        assertEquals("支付时间：2024-06-01 10:00:00", result.findViewById<TextView>(R.id.tv_pay_time).text.toString())
        // The result page opens the order detail for the order id in the pay answer, "301".
        result.findViewById<View>(R.id.btn_look).performClick()
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(NormalOrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("301", detail.getStringExtra("KEY_ORDER_ID"))
    }

    @Test
    fun balanceShortOfTheAmountSelectsTheFirstOtherWay() {
        // With a total of 500, the selection moves to position 1, the first row after balance.
        val screen = cashier("500", OrderTypeEnum.ORDINARY, rows = 4).get()
        TestBackend.idleUntil { ways(screen)!!.selectedPosition == 1 }
    }

    @Test
    fun groupBuyPaysWithPointsOnlyAndSendsTheBalancePlatform() {
        // A group-buy order lists only the points row.
        val screen = cashier("0", OrderTypeEnum.HEY_GROUP, rows = 1).get()
        assertEquals("orderTotal=0&convertToPoint=true", TestBackend.requests("GET", "/user/api/user-money-point").single().query())
        screen.pay()
        enterPassword("123456")
        // Group-buy payments post to their own path instead of the normal-order pay path.
        TestBackend.idleUntil { TestBackend.requests("POST", "/goods/api/order/mine-hey-group/pay").isNotEmpty() }
        // the points row pays from the account, which the server knows as BALANCE
        assertEquals(
            """{"pointDeduct":false,"orderCode":"NO202406010001","payPlatform":"BALANCE","paidPwd":"123456"}""",
            body("/goods/api/order/mine-hey-group/pay")
        )
    }

    @Test
    fun freePointsOrderNeedsEnoughPoints() {
        // A points-mall order with nothing to pay in money also lists a single row. The 800 points
        // it costs come in through `payPoint`.
        val screen = cashier("0", OrderTypeEnum.POINT_MALL, rows = 1, payPoint = 800f).get()
        // points-mall orders ask for the account without an order total
        assertEquals("orderTotal=&convertToPoint=false", TestBackend.requests("GET", "/user/api/user-money-point").single().query())
        // The points check runs right inside the click. The toast is asserted with no wait, and no
        // pay request is made.
        screen.pay()
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast())
        assertTrue(TestBackend.requests("POST", "/goods/api/order/point-good/pay").isEmpty())
    }

    @Test
    fun withoutAPaymentPasswordTheUserIsSentToSetOne() {
        // The copied user has no payment password set, so pressing pay asks the user to set one
        // instead of asking for it.
        UserSession.user = UserSession.user!!.copy(setPaidPsd = false)
        val screen = cashier("50", OrderTypeEnum.ORDINARY, rows = 4).get()
        screen.pay()
        // Confirming that prompt opens phone verification with the type that changes the payment
        // password.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message_confirm).performClick()
        val verify = shadowOf(app).nextStartedActivity
        assertEquals(VerifyPhoneActivity::class.java.name, verify.component!!.className)
        assertEquals("MOD_PAID_PASSWORD", verify.getStringExtra("type"))
    }

    @Test
    fun resultPageWithoutAnOrderIdJustCloses() {
        // No `KEY_ORDER_ID` extra is given, so the result page has no order to show.
        val intent = Intent(app, PaySucceedActivity::class.java).putExtra("KEY_TYPE", "ORDINARY").putExtra("KEY_FORM", "BALANCE")
        val result = Robolectric.buildActivity(PaySucceedActivity::class.java, intent).setup().get()
        result.findViewById<View>(R.id.btn_look).performClick()
        // The look button then only closes the page and starts nothing.
        assertTrue(result.isFinishing)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun cashierSdkLeavesTheOrderUnpaidAndTheStatusCheckSaysSo() {
        // A pay answer with a `form` field hands the payment over to the pay SDK.
        TestBackend.server.put("POST /goods/api/normal-order/pay",
            """{"code":"00000","msg":"","data":{"form":"{\"product_code\":\"02010005\"}","orderId":"301"}}""")
        val controller = cashier("50", OrderTypeEnum.ORDINARY, rows = 4)
        val screen = controller.get()
        screen.choose(1)
        screen.pay()
        // Waiting for the SDK's toast shows the cashier went down the SDK path.
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "no cashier here: the order is unpaid" }
        // A SDK payment sends its own platform and an empty password, since no password dialog is
        // shown for it.
        assertEquals(
            """{"pointDeduct":false,"orderCode":"NO202406010001","payPlatform":"SAND_ALI_PAY_H5","paidPwd":""}""",
            body("/goods/api/normal-order/pay")
        )
        // back from outside: the order's payment is checked
        controller.pause().resume()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "订单未支付" }
        // On resume, the cashier checks the payment by order code, gets the unpaid answer and
        // shows it.
        assertEquals("orderCode=NO202406010001", TestBackend.requests("GET", "/goods/api/payment-info").single().query())
    }

    @Test
    fun wechatAnswersReachTheCashier() {
        // This `form` holds WeChat prepay data, so choosing row 2 tries to open WeChat.
        TestBackend.server.put("POST /goods/api/normal-order/pay",
            """{"code":"00000","msg":"","data":{"form":"{\"appid\":\"wx0\",\"prepayid\":\"p1\"}"}}""")
        val screen = cashier("50", OrderTypeEnum.ORDINARY, rows = 4).get()
        screen.choose(2)
        screen.pay()
        // no WeChat on this device: the request is not sent
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "微信支付未能发起，请确认已安装微信" }

        // A cancel answer at the WeChat pay entry screen is reported as cancelled by the user.
        wechatAnswers(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("您已取消支付", ShadowToast.getTextOfLatestToast())
        // the pay SDK's WeChat mini program answers through WXEntryActivity
        wechatAnswers(WXEntryActivity::class.java, WXLaunchMiniProgram.Resp().apply { errCode = BaseResp.ErrCode.ERR_COMM })
        // A failed mini program answer at the other entry screen is reported as a failure.
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast())
    }

    /** What WeChat sends back to <pkg>.wxapi.<screen>, through the SDK's channel; the screen closes at once. */
    private fun wechatAnswers(screen: Class<out Activity>, resp: BaseResp) {
        // `toBundle` writes the response fields in the layout the SDK reads back on the receiving
        // side.
        val bundle = Bundle()
        resp.toBundle(bundle)
        // The channel expects this token key in the bundle. It is set explicitly here.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        // `send` starts the named class inside this app's package, and the content string marks
        // the message as a response.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = screen.name
            content = "weixin://sendresp"
            this.bundle = bundle
        })
        // Builds the entry screen from the started Intent and requires it to finish at once after
        // handling the answer.
        assertTrue(next(screen).get().isFinishing)
    }

    @Test
    fun expiredOrderClosesTheCashier() {
        // Created 11 minutes ago, the order has timed out before pay is pressed.
        val screen = cashier("50", OrderTypeEnum.ORDINARY, rows = 4, created = minutesAgo(11)).get()
        screen.pay()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message_message).text.toString().let {
            assertEquals("订单已超时，请重新提交", it)
        }
        // Choosing the cancel button of the timeout dialog closes the cashier.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message_cancel).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun backDuringTheCountdownAsksFirst() {
        val screen = cashier("50", OrderTypeEnum.ORDINARY, rows = 4).get()
        // Back is sent as a key-down event straight to the screen, as a hardware back press would
        // be.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确认离开收银台？", dialog.findViewById<TextView>(R.id.tv_countdown_message).text.toString())
        // The remaining-time text begins with "0" for an order created one minute ago.
        assertTrue(dialog.findViewById<TextView>(R.id.tv_countdown_time).text.startsWith("0"))
        // Confirming in the countdown dialog leaves the cashier.
        dialog.findViewById<TextView>(R.id.tv_countdown_confirm).performClick()
        assertTrue(screen.isFinishing)
    }
}
