/*
 * Robolectric tests for the points screens. They cover the balance and its history, the points
 * mall, the goods detail, exchanging goods, the points order list and detail, and resell or ship.
 * Each screen is opened through its own `start()` from a plain caller activity, then brought up
 * with `TestBackend.next`, and the test waits for the recorded requests or for view text. When a
 * test needs a different answer, it puts it into `TestBackend.server` before launching, because
 * the screens fetch their data during setup. Helpers lay lists out to real sizes so row views can
 * be looked up and clicked.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.session.UserSession
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.ScoreGoodsListEntity
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.dortalor.tuanpin.ui.activity.ResellActivity
import com.dortalor.tuanpin.ui.activity.ScoreActivity
import com.dortalor.tuanpin.ui.activity.ScoreGoodsDetailActivity
import com.dortalor.tuanpin.ui.activity.ScoreMallActivity
import com.dortalor.tuanpin.ui.activity.ScoreOrderCommitActivity
import com.dortalor.tuanpin.ui.activity.ScoreOrderDetailActivity
import com.dortalor.tuanpin.ui.activity.ScoreOrderListActivity
import com.dortalor.tuanpin.ui.fragment.ScoreOrderFragment
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.TestBackend.next
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J57 points balance and history, J58 points mall, J59 goods detail, J60 exchange, J61 order list, J62 order detail, J63 resell or ship. */
@RunWith(RobolectricTestRunner::class)
class ScoreTest {

    /**
     * Read on every access, so it follows the application instance of the current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()
    /**
     * Lazy, so the caller activity is built only in the test that first uses it, after the backend
     * is attached.
     */
    private val caller by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun backend() {
        // The token is set before any screen opens, since the points endpoints are fetched during
        // setup.
        TestBackend.attach(app)
        UserSession.token = "stub-token-0001"
    }

    @After
    fun close() = TestBackend.closeScreens()

    /**
     * Reads a `TextView` by id as a String, so the tests can compare it with plain text.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /** The row's view with this id, once the list is laid out. */
    private fun RecyclerView.row(position: Int, id: Int): View {
        // Uses exact 1080 by 1920 specs so rows get real sizes before `layout`. The `!!` throws if
        // the position is not on screen after layout.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /**
     * The most recent request wins, so extra loads of the same path do not break the checks.
     */
    private fun body(method: String, path: String) = TestBackend.requests(method, path).last().body()
    /**
     * Confirms whatever dialog opened last, which must have a `tv_message_confirm` view.
     */
    private fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_message_confirm).performClick()

    @Test
    fun balanceAndHistory() {
        ScoreActivity.start(caller)
        val screen = next(ScoreActivity::class.java)
        // The history list holds the backend's three records once the load finishes.
        TestBackend.idleUntil { screen.list(R.id.rv_score).adapter!!.itemCount == 3 }
        // The balance label shows the points value from the account response.
        assertEquals("500", screen.text(R.id.tv_score))
        // The first history page asks for page 1 with 15 per page, in the query string.
        assertEquals("page=1&size=15", TestBackend.requests("GET", "/user/api/user-point-record/list").single().query())
        assertEquals("+10", (screen.list(R.id.rv_score).row(0, R.id.mTVScore) as TextView).text.toString())
        // Once rows exist, the status layout has switched from loading to content.
        assertTrue(screen.findViewById<StatusLayout>(R.id.layout_status).isShowContent())
        screen.findViewById<View>(R.id.tv_score_mall).performClick()
        assertEquals(ScoreMallActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun mallChecksPointsBeforeTheOrderScreen() {
        ScoreMallActivity.start(caller)
        val screen = next(ScoreMallActivity::class.java)
        TestBackend.idleUntil { screen.list(R.id.rv_score_mall).adapter!!.itemCount == 2 }
        // The first mall page posts only page and size, with no category.
        assertEquals("""{"page":1,"size":15}""", body("POST", "/goods/api/goods/pointGoods/appQueryPointGoods"))
        // The mall also loads the user's points into the same `tv_score` label the balance screen
        // uses.
        TestBackend.idleUntil { screen.text(R.id.tv_score) == "500" }

        // The exchange button checks the user's points first, and the order screen opens only
        // after that answer.
        screen.list(R.id.rv_score_mall).row(0, R.id.btn_exchange).performClick()
        // The screen starts after an asynchronous check, so the test waits until a started
        // activity is queued.
        TestBackend.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val commit = next(ScoreOrderCommitActivity::class.java)
        // The check is made once, for goods 108, the goods in row 0.
        assertEquals(1, TestBackend.requests("GET", "/goods/api/goods/pointGoods/checkUserCanByWithPoint/108").size)
        assertEquals("折叠雨伞", commit.text(R.id.tv_goods_title))
    }

    @Test
    fun tooFewPointsKeepsTheOrderScreenShut() {
        // A false answer to the points check means the user cannot afford the goods.
        TestBackend.server.put("GET /goods/api/goods/pointGoods/checkUserCanByWithPoint/{pgId}", """{"code":"00000","msg":"","data":false}""")
        ScoreMallActivity.start(caller)
        val screen = next(ScoreMallActivity::class.java)
        TestBackend.idleUntil { screen.list(R.id.rv_score_mall).adapter!!.itemCount == 2 }
        screen.list(R.id.rv_score_mall).row(1, R.id.btn_exchange).performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "积分不足，无法兑换" }
        // On that answer the mall shows a toast and starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun goodsDetailFromTheMall() {
        ScoreMallActivity.start(caller)
        val mall = next(ScoreMallActivity::class.java)
        TestBackend.idleUntil { mall.list(R.id.rv_score_mall).adapter!!.itemCount == 2 }
        // The title's grandparent is the clickable row, so clicking it opens the detail for that
        // row.
        mall.list(R.id.rv_score_mall).row(0, R.id.mTVGoodsTitleItem).let { (it.parent.parent as View).performClick() }
        val screen = next(ScoreGoodsDetailActivity::class.java)
        // The commit button label is set once the detail has loaded.
        TestBackend.idleUntil { screen.text(R.id.btn_commit) == "立即兑换" }
        assertEquals("折叠雨伞", screen.text(R.id.tv_goods_title))
        // The address line joins the parts of the default address into one string.
        TestBackend.idleUntil { screen.text(R.id.dtv_address) == "浙江省杭州市西湖区文三路 100 号 1 幢 101 室" }
        assertEquals(1, TestBackend.requests("GET", "/goods/api/goods/pointGoods/appQueryPointGoodsById/108").size)
    }

    @Test
    fun goodsTakenOffSaleCannotBeExchanged() {
        // `pgStatus` 0 in the detail answer marks the goods as off sale.
        TestBackend.server.put("GET /goods/api/goods/pointGoods/appQueryPointGoodsById/{pgId}",
            """{"code":"00000","msg":"","data":{"pgId":"108","goodsName":"折叠雨伞","goodsMainImage":[],"pgStatus":0}}""")
        ScoreGoodsDetailActivity.start(caller, "108")
        val screen = next(ScoreGoodsDetailActivity::class.java)
        TestBackend.idleUntil { screen.text(R.id.btn_commit) == "商品已下架" }
        // Goods that are off sale get a changed label and a disabled button.
        assertFalse(screen.findViewById<View>(R.id.btn_commit).isEnabled)
    }

    @Test
    fun exchangeCommitsTheOrderAndOpensTheCashier() {
        val address = AddressEntity("501", null, "张三", "13800000000", "MAN", "浙江省", "文三路", true)
        // The values "108", 234 and 88 go straight to the screen, so the commit needs no goods
        // load.
        ScoreOrderCommitActivity.start(caller, address, ScoreGoodsListEntity("108", "sc1001", null, "折叠雨伞", "1", "蓝色", 12.0, 234f, 88))
        val screen = next(ScoreOrderCommitActivity::class.java)
        screen.findViewById<View>(R.id.tv_commit).performClick()
        TestBackend.idleUntil { screen.isFinishing }
        // In the points commit body, `postageId` is an empty string and the postage is the string
        // "0", unlike the normal-goods commit.
        assertEquals("""{"addressId":"501","pgId":"108","postageId":"","orderPostage":"0","remark":""}""",
            body("POST", "/goods/api/goods/pointGoods/commit-order"))
        val pay = shadowOf(app).nextStartedActivity
        // The class is compared by its full name as a string.
        assertEquals("com.dortalor.tuanpin.ui.activity.PayActivity", pay.component!!.className)
        // A points commit opens the cashier with the points-mall order type and the order code
        // from the answer.
        assertEquals(OrderTypeEnum.POINT_MALL, pay.getSerializableExtra("KEY_ORDER_TYPE"))
        assertEquals("PG202406010001", pay.getStringExtra("KEY_ORDER_CODE"))
    }

    @Test
    fun orderListByStatusOpensTheDetail() {
        ScoreOrderListActivity.start(caller)
        val screen = next(ScoreOrderListActivity::class.java)
        // The first `ScoreOrderFragment` is the "all" page. `requireView()` throws if that page
        // has not created its view.
        val all = screen.supportFragmentManager.fragments.filterIsInstance<ScoreOrderFragment>().first().requireView()
        val list = all.findViewById<RecyclerView>(R.id.rv_order)
        TestBackend.idleUntil { list.adapter!!.itemCount == 2 }
        // the "all" page sends no orderStatus; the page next to it asks for the unpaid ones
        val bodies = TestBackend.requests("POST", "/goods/api/order/point-goods").map { it.body() }.toSet()
        // Here page and size are sent as strings.
        assertTrue(bodies.contains("""{"page":"1","size":"15"}"""))
        assertTrue(bodies.contains("""{"page":"1","size":"15","orderStatus":"TO_BE_PAID"}"""))
        // Each row's first button follows its status: row 0 is unpaid and row 1 is waiting to be
        // received.
        assertEquals("去付款", (list.row(0, R.id.tvButton1) as TextView).text.toString())
        assertEquals("确认收货", (list.row(1, R.id.tvButton1) as TextView).text.toString())
        // The order-number view's grandparent is the clickable row.
        list.row(0, R.id.tvOrderId).let { (it.parent.parent as View).performClick() }
        val detail = next(ScoreOrderDetailActivity::class.java)
        // The status label is filled only after the detail answer.
        TestBackend.idleUntil { detail.text(R.id.tv_orderStatus) == "订单待付款" }
        assertEquals("PG202406010001", detail.text(R.id.tv_orderNo))
        assertEquals("张三", detail.text(R.id.tv_name))
    }

    @Test
    fun unpaidOrderIsPaidOrCancelled() {
        ScoreOrderDetailActivity.start(caller, "9101")
        val screen = next(ScoreOrderDetailActivity::class.java)
        TestBackend.idleUntil { screen.text(R.id.btn2) == "取消订单" }
        // `btn1` pays the unpaid order and opens the cashier with the points-mall type.
        screen.findViewById<View>(R.id.btn1).performClick()
        val pay = shadowOf(app).nextStartedActivity
        assertEquals(OrderTypeEnum.POINT_MALL, pay.getSerializableExtra("KEY_ORDER_TYPE"))
        assertEquals("PG202406010001", pay.getStringExtra("KEY_ORDER_CODE"))

        // the detail read again after the cancel shows the closed order
        TestBackend.server.put("GET /goods/api/order/point-goods/{orderId}",
            """{"code":"00000","msg":"","data":{"orderId":"9101","orderCode":"PG202406010001","orderStatus":"CANCELED"}}""")
        // The override above is already in place, so the reload after the cancel gets the closed
        // order.
        screen.findViewById<View>(R.id.btn2).performClick()
        confirmDialog()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "订单已取消" }
        // The cancel sends the order id in the query of a single PUT.
        assertEquals("orderId=9101", TestBackend.requests("PUT", "/goods/api/order/pointGoods/cancel").single().query())
        // A second detail request shows the screen reloaded itself after cancelling.
        TestBackend.idleUntil { TestBackend.requests("GET", "/goods/api/order/point-goods/9101").size == 2 }
        TestBackend.idleUntil { screen.text(R.id.tv_orderStatus) == "交易关闭" }
        // Advancing the main looper by one second runs any delayed work still queued, so a loading
        // dialog left open would show up in the next assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(screen.isLoadingDialogShowing())
    }

    @Test
    fun receivedOrderIsConfirmed() {
        // This answer carries a shipped order with a `paymentVO` whose `paymentType` is `BALANCE`.
        TestBackend.server.put("GET /goods/api/order/point-goods/{orderId}",
            """{"code":"00000","msg":"","data":{"orderId":"9102","orderCode":"PG202405150002","orderStatus":"TO_BE_RECEIVED","expNo":"YT0000000001","expressTime":"2024-05-16 10:00:00","paymentVO":{"paymentTime":"2024-05-15 16:01:00","paymentType":"BALANCE"}}}""")
        ScoreOrderDetailActivity.start(caller, "9102")
        val screen = next(ScoreOrderDetailActivity::class.java)
        TestBackend.idleUntil { screen.text(R.id.btn1) == "确认收货" }
        // The screen shows the payment type as the balance pay way label.
        assertEquals("余额支付", screen.text(R.id.tv_pay_way))
        screen.findViewById<View>(R.id.btn1).performClick()
        confirmDialog()
        // Confirming posts once to the path with the order id.
        TestBackend.idleUntil { TestBackend.requests("POST", "/goods/api/orders/9102/confirmGetGoods").size == 1 }
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "已确认收货" }
    }

    @Test
    fun resellAtTheChosenDiscountThenShip() {
        // paid an hour ago: 23 hours are left before it is shipped by itself
        val updated = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Date(System.currentTimeMillis() - 3_600_000))
        TestBackend.server.put("GET /goods/api/order/point-goods/{orderId}",
            """{"code":"00000","msg":"","data":{"orderId":"9103","orderCode":"PG3","orderStatus":"TO_BE_RESELL","goodsName":"折叠雨伞","orderPoint":234,"orderTotal":12.0,"updatedTime":"$updated"}}""")
        ScoreOrderDetailActivity.start(caller, "9103")
        val detail = next(ScoreOrderDetailActivity::class.java)
        // A `TO_BE_RESELL` order shows the resell button.
        TestBackend.idleUntil { detail.text(R.id.btn1) == "卖了换钱" }
        // The countdown text is written after load, so the test waits for its ending before
        // checking how it starts.
        TestBackend.idleUntil { detail.text(R.id.tv_receipt_time).endsWith("自动确认发货") }
        assertTrue(detail.text(R.id.tv_receipt_time).startsWith("还剩"))
        // The resell button opens `ResellActivity` with the goods name from the detail.
        detail.findViewById<View>(R.id.btn1).performClick()
        val screen = next(ResellActivity::class.java)
        assertEquals("折叠雨伞", screen.text(R.id.tv_goods_title))

        screen.findViewById<View>(R.id.btn_resell).performClick()
        // Resell only goes ahead after the dialog's `btn_ok` is clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        TestBackend.idleUntil { screen.isFinishing }
        // The test makes no discount pick of its own, so `discountType` is the value the screen
        // has selected when the button is pressed.
        assertEquals("""{"orderId":"9103","discountType":"1504286493309452293"}""", body("POST", "/goods/api/order-resell/applyOrderResellById"))
        // After reselling, the order detail is opened again.
        assertEquals(ScoreOrderDetailActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Opens the resell screen directly with the order, goods name, points and total, and no
        // image.
        ResellActivity.start(caller, "9103", null, "折叠雨伞", null, 234f, 12.0)
        val again = next(ResellActivity::class.java)
        // `btn_send` ships the goods instead of reselling them, again after a confirm.
        again.findViewById<View>(R.id.btn_send).performClick()
        confirmDialog()
        TestBackend.idleUntil { again.isFinishing }
        // Shipping sends one GET to the confirm-to-stock path for order 9103.
        assertEquals(1, TestBackend.requests("GET", "/goods/api/order-resell/confirmToStock/9103").size)
    }
}
