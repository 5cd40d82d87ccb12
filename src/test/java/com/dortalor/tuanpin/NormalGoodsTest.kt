/*
 * Robolectric tests that drive the normal-goods screens against the test backend. The screens
 * covered are the category browser, the goods detail, order commit, the order list and the order
 * detail. Each test builds one activity from an Intent and waits until the backend has recorded
 * the requests it expects or a view has filled in. It then checks the request bodies and the
 * Intent of the next activity the app started. The shared `address` and `goods` fixtures go
 * straight into the commit tests, so those screens open without loading anything first. `close()`
 * runs after every test so that no screen survives into the next one.
 */
package com.dortalor.tuanpin

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.NormalGoodsDetailEntity
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.dortalor.tuanpin.ui.activity.NormalGoodsActivity
import com.dortalor.tuanpin.ui.activity.NormalGoodsDetailActivity
import com.dortalor.tuanpin.ui.activity.NormalOrderCommitActivity
import com.dortalor.tuanpin.ui.activity.NormalOrderDetailActivity
import com.dortalor.tuanpin.ui.activity.NormalOrderListActivity
import com.dortalor.tuanpin.ui.activity.PayActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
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

/** J52-J56 normal goods: browse by category, detail, order commit, order list, order detail. */
@RunWith(RobolectricTestRunner::class)
class NormalGoodsTest {

    /**
     * A getter rather than a stored value, so every access reads the application instance
     * Robolectric made for the test that is running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    /**
     * Runs before any activity is built, because the screens send their first requests during
     * `setup()`, and those requests must reach the backend.
     */
    @Before
    fun backend() = TestBackend.attach(app)

    /**
     * `measure(0, 0)` passes unspecified specs, and the fixed 1080 by 4000 layout then gives the
     * list room to create row view holders. Without this pass, `findViewHolderForAdapterPosition`
     * returns null and the `!!` after it throws.
     */
    private fun RecyclerView.laidOut() = apply { measure(0, 0); layout(0, 0, 1080, 4000) }

    /**
     * `nextStartedActivity` removes the Intent from Robolectric's queue, so each call returns the
     * next start not yet seen, or null if there is none.
     */
    private fun next() = shadowOf(app).nextStartedActivity

    /**
     * Takes the latest matching request, so repeated loads are allowed. `last()` throws if no
     * request to that path was recorded at all.
     */
    private fun body(method: String, path: String) = TestBackend.requests(method, path).last().body()

    /**
     * Its id "201" is the `addressId` the commit test expects in the posted order body.
     */
    private val address = AddressEntity("201", "家", "张三", "13800000000", "MAN", "浙江省杭州市", "文三路 100 号", true)
    /**
     * Its first value, "901", comes back as `ngId` in the commit body.
     */
    private val goods = NormalGoodsDetailEntity("901", "ng1001", listOf("https://img.example/normal/rice.png"), "东北大米 5kg",
        "4001", "5kg", "49.90", "50", 300, 1, null)

    /** Screens left open get layout passes in later tests. */
    @After
    fun close() = TestBackend.closeScreens()

    /**
     * Checks the category list, paging of the goods list and the tap that opens the goods detail.
     */
    @Test
    fun categoriesBecomeTabsAndGoodsPageOnLoadMore() {
        val page = Robolectric.buildActivity(NormalGoodsActivity::class.java).setup().get()
        // The tabs are built from the category response, so a non-empty tab adapter means that
        // response has been handled.
        TestBackend.idleUntil { page.findViewById<RecyclerView>(R.id.rv_tab).adapter!!.itemCount > 0 }
        // The category request must ask only for the normal-goods classify type.
        assertTrue(body("POST", "/goods/api/classify/list").contains("\"classifyType\":\"NORMAL_GOODS\""))
        val list = page.findViewById<RecyclerView>(R.id.rv_goods)
        // A lambda so that every wait re-reads the recorded requests and sees the ones made since
        // the last check.
        val goodsPages = { TestBackend.requests("POST", "/goods/api/goods/normalGood/appQueryNormalGoods").map { it.body() } }
        // the pager also loads the page next to the shown one
        TestBackend.idleUntil { goodsPages().contains("""{"page":1,"size":15,"classifyId":"1"}""") }
        // The pager sends the request before the list is filled, so the test also waits for the
        // adapter data before touching rows.
        TestBackend.idleUntil { (list.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }

        // `autoLoadMore()` fires the same load-more callback a scroll to the end would fire.
        page.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
        // Pages start at 1, so the first load-more must ask for page 2.
        TestBackend.idleUntil { goodsPages().any { it.contains("\"page\":2") } }

        // Row 0 is goods "901", and tapping it passes that id to the detail screen as the "id"
        // extra.
        list.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = next()
        assertEquals(NormalGoodsDetailActivity::class.java.name, next.component!!.className)
        assertEquals("901", next.getStringExtra("id"))
    }

    @Test
    fun goodsDetailShowsTheGoodsAndOrdersWithTheDefaultAddress() {
        // The detail screen reads the goods id from the "id" extra, the same key the category list
        // sets.
        val intent = Intent(app, NormalGoodsDetailActivity::class.java).putExtra("id", "901")
        val page = Robolectric.buildActivity(NormalGoodsDetailActivity::class.java, intent).setup().get()
        // The address view stays empty until the default address has arrived, so it is the signal
        // that loading is finished.
        TestBackend.idleUntil { page.findViewById<TextView>(R.id.dtv_address).text.isNotEmpty() }
        // Exactly one detail request for id 901: the screen must not fetch the goods twice.
        assertEquals(1, TestBackend.requests("GET", "/goods/api/goods/normalGood/appQueryNormalGoodsById/901").size)
        // The stock and reward-points labels are built from the fields of the detail response.
        assertEquals("库存300", page.findViewById<TextView>(R.id.tv_stock).text.toString())
        assertEquals("下单赠送50积分", page.findViewById<TextView>(R.id.dtv_sucPoint).text.toString())
        // without WeChat on the device there is nothing to share to
        assertEquals(android.view.View.GONE, page.findViewById<TextView>(R.id.dtv_share).visibility)

        // The commit screen receives the default address that was loaded here as the `KEY_ADDRESS`
        // parcelable, so it does not need to ask for it again.
        page.findViewById<TextView>(R.id.btn_commit).performClick()
        val next = next()
        assertEquals(NormalOrderCommitActivity::class.java.name, next.component!!.className)
        assertEquals("201", next.getParcelableExtra<AddressEntity>("KEY_ADDRESS")!!.addressId)
    }

    @Test
    fun orderCommitGoesToTheCashier() {
        // Both extras are given, so the screen can commit without any load of its own.
        val intent = Intent(app, NormalOrderCommitActivity::class.java).putExtra("KEY_ADDRESS", address).putExtra("KEY_GOODS", goods)
        val page = Robolectric.buildActivity(NormalOrderCommitActivity::class.java, intent).setup().get()
        page.findViewById<TextView>(R.id.tv_commit).performClick()
        // The screen finishes only after the commit answer arrives, so waiting on `isFinishing`
        // means the response has been handled.
        TestBackend.idleUntil { page.isFinishing }
        val sent = body("POST", "/goods/api/goods/normalGoods/commit-order")
        // The body is passed as the assertion message, so a failure prints what was sent.
        // `postageId` is a number 0 here, not a string.
        assertTrue(sent, sent.contains("\"addressId\":\"201\"") && sent.contains("\"ngId\":\"901\"") && sent.contains("\"postageId\":0"))
        val pay = next()
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        // The cashier is opened with the ordinary order type and the order code taken from the
        // commit response.
        assertEquals(OrderTypeEnum.ORDINARY, pay.getSerializableExtra("KEY_ORDER_TYPE"))
        assertEquals("NG202406010001", pay.getStringExtra("KEY_ORDER_CODE"))
    }

    @Test
    fun orderCommitOpensForGoodsWithoutPictures() {
        // An empty image list must not keep the screen from binding the goods title.
        val intent = Intent(app, NormalOrderCommitActivity::class.java).putExtra("KEY_ADDRESS", address)
            .putExtra("KEY_GOODS", goods.copy(goodsMainImage = emptyList()))
        val page = Robolectric.buildActivity(NormalOrderCommitActivity::class.java, intent).setup().get()
        assertEquals("东北大米 5kg", page.findViewById<TextView>(R.id.tv_goods_title).text.toString())
    }

    @Test
    fun orderCommitWithoutAddressAsksForOne() {
        val intent = Intent(app, NormalOrderCommitActivity::class.java).putExtra("KEY_GOODS", goods)
        // The override is set before the screen is built, so the address lookup made during setup
        // gets null data.
        TestBackend.server.put("GET /user/api/user-address/one", """{"code":"00000","msg":"ok","data":null}""")
        val page = Robolectric.buildActivity(NormalOrderCommitActivity::class.java, intent).setup().get()
        TestBackend.idleUntil { TestBackend.requests("GET", "/user/api/user-address/one").isNotEmpty() }
        // The click comes after the empty address answer has been handled, so the screen knows
        // there is no address.
        page.findViewById<TextView>(R.id.tv_commit).performClick()
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast())
        // No commit request is sent while the address is missing.
        assertTrue(TestBackend.requests("POST", "/goods/api/goods/normalGoods/commit-order").isEmpty())
    }

    @Test
    fun orderListHasSixTabsAndOpensTheDetail() {
        val page = Robolectric.buildActivity(NormalOrderListActivity::class.java).setup().get()
        // The six status tabs exist straight after setup, before any response arrives.
        assertEquals(6, page.findViewById<RecyclerView>(R.id.rv_tab).adapter!!.itemCount)
        val list = page.findViewById<RecyclerView>(R.id.rv_order)
        // The list waits for the two orders in the backend's order response.
        TestBackend.idleUntil { list.adapter!!.itemCount == 2 }
        assertTrue(body("POST", "/goods/api/orders").contains("\"orderType\":\"ORDINARY\""))
        list.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = next()
        assertEquals(NormalOrderDetailActivity::class.java.name, next.component!!.className)
        // Row 0 is order "9301", and that id is passed on as `KEY_ORDER_ID`.
        assertEquals("9301", next.getStringExtra("KEY_ORDER_ID"))
    }

    @Test
    fun orderDetailPaysAndCancels() {
        // Order "9101" comes back unpaid from the backend, so `btn1` becomes the pay button and
        // `btn2` becomes cancel.
        val intent = Intent(app, NormalOrderDetailActivity::class.java).putExtra("KEY_ORDER_ID", "9101")
        val page = Robolectric.buildActivity(NormalOrderDetailActivity::class.java, intent).setup().get()
        val pay = page.findViewById<TextView>(R.id.btn1)
        TestBackend.idleUntil { pay.text.toString() == "去付款" }
        pay.performClick()
        // Paying from the detail screen opens the cashier with the ordinary order type.
        assertEquals(OrderTypeEnum.ORDINARY, next().getSerializableExtra("KEY_ORDER_TYPE"))

        page.findViewById<TextView>(R.id.btn2).performClick()
        // Cancelling only happens after the confirm dialog, whose confirm view is clicked here.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message_confirm).performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "订单已取消" }
        // `single()` requires exactly one cancel request, and the order id travels in the query
        // string.
        assertEquals("orderId=9101", TestBackend.requests("PUT", "/goods/api/order/normalGoods/cancel").single().query())
    }

    @Test
    fun orderDetailConfirmsReceipt() {
        // The normal order detail reads this detail path, so overriding it gives the screen an
        // order that is waiting to be received.
        TestBackend.server.put("GET /goods/api/order/point-goods/{orderId}",
            """{"code":"00000","msg":"ok","data":{"orderId":"9302","orderCode":"NG2","orderStatus":"TO_BE_RECEIVED","expNo":"SF1"}}""")
        val intent = Intent(app, NormalOrderDetailActivity::class.java).putExtra("KEY_ORDER_ID", "9302")
        val page = Robolectric.buildActivity(NormalOrderDetailActivity::class.java, intent).setup().get()
        val confirm = page.findViewById<TextView>(R.id.btn1)
        // The label switches to confirm-receipt only for the `TO_BE_RECEIVED` status.
        TestBackend.idleUntil { confirm.text.toString() == "确认收货" }
        confirm.performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message_confirm).performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "已确认收货" }
        // Confirming posts once to the path that carries the order id.
        assertEquals(1, TestBackend.requests("POST", "/goods/api/orders/9302/confirmGetGoods").size)
    }
}
