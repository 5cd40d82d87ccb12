/*
 * Exercises the seckill order screens against TestBackend under Robolectric: list tabs, detail
 * actions, the blind box, after-sale forms, the refund detail, send-back and express messages. A
 * plain host Activity is built before each test to call the screens' start methods. Each started
 * intent is popped from the application shadow and built by open, which first checks the intent's
 * target class. putOrder rewrites the stubbed order-detail response before a screen loads it, and
 * detail opens order 9001 and waits until its order number is bound.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import app.session.ApiUrls
import com.dortalor.base.widget.view.SettingBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.tuanpin.ui.activity.ExpressMessageActivity
import com.dortalor.tuanpin.ui.activity.ExpressSelectActivity
import com.dortalor.tuanpin.ui.activity.RefundOrderDetailActivity
import com.dortalor.tuanpin.ui.activity.SaleAfterActivity
import com.dortalor.tuanpin.ui.activity.SecKillOrderDetailActivity
import com.dortalor.tuanpin.ui.activity.SecKillOrderListActivity
import com.dortalor.tuanpin.ui.activity.SendBackActivity
import com.dortalor.tuanpin.ui.activity.WebViewActivity
import com.dortalor.tuanpin.ui.adapter.ExpressMessageAdapter
import com.dortalor.tuanpin.ui.fragment.SecKillOrderFragment
import com.dortalor.tuanpin.ui.fragment.SecKillOrderSaleAfterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J38-J44: seckill order list, detail, blind box in an order, after-sale, send back, express messages. */
@RunWith(RobolectricTestRunner::class)
class SecKillOrderTest {

    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    /** The screen a start is called from (the starts need an activity context). */
    private lateinit var host: Activity

    /**
     * A new host is built for every test, so no start is ever made from a screen of an earlier
     * test.
     */
    @Before
    fun backend() {
        TestBackend.attach(app)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Pops the next intent started anywhere in the application; each call consumes one, so calls
     * must follow the order of the starts.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    /**
     * The reified type lets the class be checked and built from the type argument alone; the
     * default argument takes the intent from next() at call time.
     */
    private inline fun <reified A : Activity> open(intent: Intent = next()): A {
        assertEquals(A::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    /**
     * Forces a measure and a 1080×4000 layout so that holders exist for rows never laid out by the
     * test host; a row still without a holder makes the !! fail the test.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(0, 0); layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Waiting on the order number means the detail response has been bound before callers read any
     * other field.
     */
    private fun detail(orderId: String = "9001"): SecKillOrderDetailActivity {
        SecKillOrderDetailActivity.start(host, orderId)
        val page = open<SecKillOrderDetailActivity>()
        TestBackend.idleUntil { page.findViewById<TextView>(R.id.tv_orderNo).text.isNotEmpty() }
        return page
    }

    /** The shipped order 9001 with other fields; the detail is read again on every reload. */
    private fun putOrder(vararg fields: Pair<String, String>) {
        // The base order in the stub: status 3, no blind-box price, after-sale allowed and not yet
        // applied, and one goods line.
        var json = """{"orderId":"9001","sessionId":"501","orderCode":"SK202406010001","createdTime":"2024-06-01 10:05:00",
            "updatedTime":"2024-06-01 10:05:00","payStatus":"1","orderTotal":"29.90","orderAmount":"24.90","orderPostage":"0.00",
            "orderStatus":"3","orderBbPrice":0,"associatedStatus":"NOT_2_BE_ASSOCIATED","expNo":"SF0000000001",
            "deliveryTime":"2999-01-01 00:00:00","isApplyAfterSale":false,"allowAfterSale":true,
            "orderGoods":[{"goodsId":"g1001","goodsName":"保温杯 500ml","gsName":"白色","goodsOrg":"1","orderGoodsPrice":"24.90"}]}"""
        // A field is replaced wherever its key occurs, whether its value is a quoted string or
        // bare, so keys inside orderGoods such as goodsId change too. For example, "orderBbPrice"
        // to "5.0" turns the bare 0 into 5.0, and "orderStatus" to "\"4\"" turns "3" into "4".
        // String values must carry their own quotes.
        fields.forEach { (k, v) -> json = json.replace(Regex("\"$k\":(\"[^\"]*\"|[^,}]+)"), "\"$k\":$v") }
        // Wrapped in the success envelope and registered under the templated path, so later
        // reloads of the detail read this body.
        TestBackend.server.put("GET /goods/api/seckill/orders/{orderId}", """{"code":"00000","msg":"ok","data":$json}""")
    }

    /**
     * Presses the confirm button of the most recently shown dialog, so a dialog must already be
     * open.
     */
    private fun confirmDialog() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message_confirm).performClick()

    /** Screens left open get layout passes in later tests. */
    @After
    fun close() = TestBackend.closeScreens()

    @Test
    fun j38_listLoadsEachTabByStatus() {
        SecKillOrderListActivity.start(host)
        val list = open<SecKillOrderListActivity>()
        val pager = list.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(9, pager.adapter!!.count)
        val all = list.supportFragmentManager.fragments.filterIsInstance<SecKillOrderFragment>().first().requireView().findViewById<RecyclerView>(R.id.rv_order)
        TestBackend.idleUntil { all.adapter!!.itemCount == 2 }
        assertEquals("订单编号：SK202406010001", all.row(0).findViewById<TextView>(R.id.masterOrderCodeTv).text)
        assertEquals("待付款", all.row(0).findViewById<TextView>(R.id.tvStatus).text)
        // Setting the eighth tab and idling the main looper lets that tab's fragment be created
        // and send its own request. The check needs only some request containing orderStatus=6,
        // besides the first tab's plain "page=1&size=15".
        pager.currentItem = 7
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val statuses = TestBackend.requests("GET", "/goods/api/seckill/orders").map { it.query() }
        assertTrue(statuses.toString(), statuses.contains("page=1&size=15"))
        assertTrue(statuses.toString(), statuses.any { it.contains("orderStatus=6") })
    }

    /** The first tab, left for the far one and reached again, keeps its page: one more page adds its rows once. */
    @Test
    fun j38_firstTabAgainAfterTheLast() {
        SecKillOrderListActivity.start(host)
        val list = open<SecKillOrderListActivity>()
        val pager = list.findViewById<ViewPager>(R.id.viewpager)
        val all = list.supportFragmentManager.fragments.filterIsInstance<SecKillOrderFragment>().first().requireView()
        val rows = all.findViewById<RecyclerView>(R.id.rv_order).adapter!!
        TestBackend.idleUntil { rows.itemCount == 2 }
        // Jumping without animation lets each switch finish within one looper idle.
        pager.setCurrentItem(8, false)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        pager.setCurrentItem(0, false)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The first tab's view must be shown again, so the load-more below acts on the same
        // fragment that loaded the first page.
        assertTrue(all.isShown)
        // Asks for the next page; with two rows per page, the count should go from 2 to 4.
        all.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
        // a second observer would add the page twice in the same delivery
        TestBackend.idleUntil { rows.itemCount >= 4 }
        // The wait uses >= so that a page added twice still ends it, and then fails here with 6
        // instead of timing out.
        assertEquals(4, rows.itemCount)
    }

    @Test
    fun j39_detailOpensFromTheListAndCancelsOrPays() {
        SecKillOrderListActivity.start(host)
        val list = open<SecKillOrderListActivity>()
        val rv = list.supportFragmentManager.fragments.filterIsInstance<SecKillOrderFragment>().first().requireView().findViewById<RecyclerView>(R.id.rv_order)
        TestBackend.idleUntil { rv.adapter!!.itemCount == 2 }
        // Clicking the first row starts the detail for that order, which is expected to show as
        // awaiting payment.
        rv.row(0).performClick()
        val page = open<SecKillOrderDetailActivity>()
        TestBackend.idleUntil { page.findViewById<TextView>(R.id.tv_orderStatus).text == "订单待付款" }

        // On an unpaid order, btn1 starts a screen carrying the order code, and btn2 cancels once
        // the dialog is confirmed.
        page.findViewById<TextView>(R.id.btn1).performClick()
        assertEquals("SK202406010001", next().getStringExtra("KEY_ORDER_CODE"))
        page.findViewById<TextView>(R.id.btn2).performClick()
        confirmDialog()
        // The request is awaited first and the toast second, because the toast follows the cancel
        // response.
        TestBackend.idleUntil { TestBackend.requests("POST", "/goods/api/seckill/orders/9001/cancel").isNotEmpty() }
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "订单已取消" }
    }

    @Test
    fun j39_receivedOrderConfirmsAndTracksTheParcel() {
        // With orderStatus 4, btn1 reads 确认收货 and btn2 opens parcel tracking.
        putOrder("orderStatus" to "\"4\"")
        val page = detail()
        assertEquals("确认收货", page.findViewById<TextView>(R.id.btn1).text)
        page.findViewById<TextView>(R.id.btn2).performClick()
        val web = next()
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The tracking URL is the express query base followed by the order's expNo.
        assertEquals(ApiUrls.expressQueryUrl + "SF0000000001", web.getStringExtra("url"))
        page.findViewById<TextView>(R.id.btn1).performClick()
        confirmDialog()
        TestBackend.idleUntil { TestBackend.requests("POST", "/goods/api/orders/9001/confirmGetGoods").isNotEmpty() }
    }

    @Test
    fun j40_openingTheBlindBoxShowsWhatWasDrawn() {
        // ASSOCIATED with a blind-box price shows the unopened box and its open button.
        putOrder("orderBbPrice" to "5.0", "associatedStatus" to "\"ASSOCIATED\"")
        val page = detail()
        val open = page.findViewById<View>(R.id.fl_blindBox_status).findViewById<View>(R.id.iv_open)
        // The stub is changed before the click, so the reload after opening sees TURN_ON and a
        // goods line with goodsOrg 2 and goodsId 801.
        putOrder("orderBbPrice" to "5.0", "associatedStatus" to "\"TURN_ON\"", "goodsOrg" to "\"2\"", "goodsId" to "\"801\"")
        open.performClick()
        TestBackend.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.lav_blindBox) != null }
        // single() also proves the open request was sent exactly once, with the order id as its
        // query.
        assertEquals("orderId=9001", TestBackend.requests("PUT", "/goods/api/order/blind-box-turn-on").single().query())
        // last() is used because blinds may already have been asked for earlier; the latest query
        // uses the drawn goodsId as blindId.
        assertEquals("blindId=801", TestBackend.requests("GET", "/goods/api/blinds").last().query())
        val status = page.findViewById<View>(R.id.fl_blindBox_status)
        assertEquals("文具盲盒", status.findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun j40_unopenedBoxesShowTheBlindBoxListOrHideItOnError() {
        // An order with status 1 and a box price shows a preview list of boxes, expected to hold
        // two rows.
        putOrder("orderStatus" to "\"1\"", "orderBbPrice" to "5.0")
        val preview = detail().findViewById<RecyclerView>(R.id.rv_blindBox)
        TestBackend.idleUntil { preview.adapter?.itemCount == 2 }
        // After the blinds endpoint is turned into an error, a second detail screen must show the
        // server message as a toast and hide the blind-box block.
        TestBackend.server.put("GET /goods/api/blinds", """{"code":"50000","msg":"盲盒不可用"}""")
        val page = detail()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "盲盒不可用" }
        assertEquals(View.GONE, page.findViewById<View>(R.id.cl_blindBox).visibility)
    }

    @Test
    fun j41_singleAfterSaleFromTheDetail() {
        // With no fields, the stub is reset to the base order, which allows an after-sale request.
        putOrder()
        val page = detail()
        page.findViewById<View>(R.id.tv_apply_after_sale).performClick()
        val form = open<SaleAfterActivity>()
        TestBackend.idleUntil { form.findViewById<TextView>(R.id.tv_refund_price).text.isNotEmpty() }
        // Only the points suffix of the refund text is checked, not the price part.
        assertTrue(form.findViewById<TextView>(R.id.tv_refund_price).text.endsWith("+990积分"))

        // Committing before any reason is chosen is refused with a toast; the single() below
        // proves that no request was sent for it.
        form.findViewById<View>(R.id.btn_commit).performClick()
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast())
        pick(form, R.id.sb_choice, 1)
        pick(form, R.id.sb_reason, 2)
        assertEquals("质量问题", form.findViewById<SettingBar>(R.id.sb_reason).rightText)
        form.findViewById<View>(R.id.btn_commit).performClick()
        // The form finishing marks that the submission completed.
        TestBackend.idleUntil { form.isFinishing }
        val body = TestBackend.requests("POST", "/goods/api/order/batch-apply-afterSale").single().body()
        // Even a single order goes through the batch endpoint with a one-element orderIds list;
        // oasType 2 is expected from the choice picked at row 1.
        assertTrue(body, body.contains("\"orderIds\":[\"9001\"]") && body.contains("\"oasType\":2") && body.contains("质量问题"))
    }

    /**
     * Opens a SettingBar's option dialog, taps the title of the zero-based row and confirms. Only
     * the latest dialog is read, so picks must not overlap.
     */
    private fun pick(form: Activity, bar: Int, row: Int) {
        form.findViewById<View>(bar).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RecyclerView>(R.id.rv_option).row(row).findViewById<View>(R.id.mTVSaleAfterTitleItem).performClick()
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
    }

    @Test
    fun j41_batchAfterSaleSendsTheCheckedOrders() {
        SecKillOrderListActivity.start(host)
        val list = open<SecKillOrderListActivity>()
        // Tab 8 holds the batch after-sale fragment, which exists only after the pager is set and
        // the looper has idled; single() requires exactly one such fragment.
        list.findViewById<ViewPager>(R.id.viewpager).currentItem = 8
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val batch = list.supportFragmentManager.fragments.filterIsInstance<SecKillOrderSaleAfterFragment>().single()
        val rv = batch.requireView().findViewById<RecyclerView>(R.id.rv_order)
        TestBackend.idleUntil { rv.adapter!!.itemCount == 2 }
        // One click on the select-all checkbox checks both rows, so the button label shows the
        // count 2.
        batch.requireView().findViewById<CheckBox>(R.id.checkbox).performClick()
        assertEquals("批量售后(2)", batch.requireView().findViewById<TextView>(R.id.btn_commit).text)
        batch.requireView().findViewById<View>(R.id.btn_commit).performClick()
        // The checked ids are passed on in list order.
        assertEquals(listOf("9001", "9002"), next().getStringArrayListExtra("KEY_ORDER_IDS"))
    }

    @Test
    fun j42_afterSaleDetailAndRevoke() {
        RefundOrderDetailActivity.start(host, "9002")
        val page = open<RefundOrderDetailActivity>()
        TestBackend.idleUntil { page.findViewById<TextView>(R.id.tv_status).text == "请等待商家处理" }
        // The refund progress list is expected to hold three entries.
        assertEquals(3, page.findViewById<RecyclerView>(R.id.rv_schedule).adapter!!.itemCount)
        page.findViewById<View>(R.id.btn_cancel_apply).performClick()
        confirmDialog()
        TestBackend.idleUntil { page.isFinishing }
        // The revoke call must be a single GET on the order's cancel path.
        assertEquals(1, TestBackend.requests("GET", "/goods/api/seckill/orders/9002/cancelOrderAfterSale").size)
    }

    @Test
    fun j43_sendBackWithTheChosenCourier() {
        // An after-sale record with oasType 2 and oasStatus 2 makes the send-back button visible,
        // which the wait below relies on.
        TestBackend.server.put("GET /goods/api/seckill/orders/{orderId}/aftersale",
            """{"code":"00000","msg":"ok","data":{"oasId":"601","oasType":2,"oasStatus":2}}""")
        RefundOrderDetailActivity.start(host, "9002")
        val refund = open<RefundOrderDetailActivity>()
        TestBackend.idleUntil { refund.findViewById<View>(R.id.btn_send_msg).visibility == View.VISIBLE }
        refund.findViewById<View>(R.id.btn_send_msg).performClick()
        val send = open<SendBackActivity>()
        send.findViewById<View>(R.id.sb_company_choice).performClick()
        // The courier picker is started for result, so its request is read from the send-back
        // screen's shadow instead of through next().
        val request = shadowOf(send).nextStartedActivityForResult
        val select = open<ExpressSelectActivity>(request.intent)
        // Clicking the second courier must set RESULT_OK and a result intent on the picker.
        select.findViewById<RecyclerView>(R.id.rv_express).row(1).performClick()
        val picked = shadowOf(select).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        // The two screens were built separately, so the picker's result is handed back to the
        // send-back screen by hand.
        shadowOf(send).receiveResult(request.intent, Activity.RESULT_OK, picked)
        assertEquals(picked.getStringExtra("express"), send.findViewById<SettingBar>(R.id.sb_company_choice).rightText)
    }

    @Test
    fun j44_expressMessagesListIsEmpty() {
        // Opened with a plain intent and no backend data, so the express list is expected to be
        // empty.
        val page = open<ExpressMessageActivity>(Intent(app, ExpressMessageActivity::class.java))
        val adapter = page.findViewById<RecyclerView>(R.id.rv_express).adapter as ExpressMessageAdapter
        assertEquals(0, adapter.itemCount)
    }
}
