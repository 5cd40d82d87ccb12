/*
 * Drives the group-buy screens under Robolectric against TestBackend. Each test starts a screen
 * with Intent extras and waits with idleUntil until network-filled views or recorded requests
 * appear. It then clicks views and checks the next started Intent, the recorded requests and the
 * visible text. TestBackend.attach runs before every test and closeScreens after it, and the exact
 * request counts asserted below rely on that per-test setup. A test that needs other data
 * overrides one route with server.put before opening the screen, because the screen requests its
 * data during setup.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.HeyGroupJoinEntity
import com.dortalor.tuanpin.entity.HeyGroupOrderRefreshEvent
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dortalor.tuanpin.ui.activity.HeyGroupActActivity
import com.dortalor.tuanpin.ui.activity.HeyGroupGoodsDetailActivity
import com.dortalor.tuanpin.ui.activity.HeyGroupHistoryActivity
import com.dortalor.tuanpin.ui.activity.HeyGroupOrderCommitActivity
import com.dortalor.tuanpin.ui.activity.HeyGroupOrderDetailActivity
import com.dortalor.tuanpin.ui.activity.HeyGroupOrderListActivity
import com.dortalor.tuanpin.ui.activity.MainActivity
import com.dortalor.tuanpin.ui.activity.PayActivity
import com.dortalor.tuanpin.ui.activity.WebViewActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J45-J51 group-buy: browse, activity page, goods detail, history, order commit, order list, order detail. */
@RunWith(RobolectricTestRunner::class)
class HeyGroupTest {

    /**
     * A getter, not a stored value, so each use resolves the application Robolectric built for the
     * current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    /**
     * Runs before each test, so TestBackend is bound to this test's application before any screen
     * is built.
     */
    @Before
    fun backend() = TestBackend.attach(app)

    /**
     * Measures with zero (unspecified) specs and lays out at 1080 by 4000 so the RecyclerView
     * binds its rows. findViewHolderForAdapterPosition returns null for rows that were never laid
     * out.
     */
    private fun RecyclerView.laidOut() = apply { measure(0, 0); layout(0, 0, 1080, 4000) }

    /**
     * The reified A lets the Activity class be named without passing it. setup() runs the screen
     * through create, start and resume so its views exist on return.
     */
    private inline fun <reified A : Activity> open(vararg extras: Pair<String, Any?>): A {
        val intent = Intent(app, A::class.java)
        // Only String and Parcelable values are copied. Any other type, null included, matches no
        // branch and is dropped without error, so "id" to 601 as an Int would leave the extra
        // missing.
        extras.forEach { (k, v) ->
            when (v) {
                is String -> intent.putExtra(k, v)
                is android.os.Parcelable -> intent.putExtra(k, v)
            }
        }
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    /**
     * Takes one recorded started Intent off the shadow application's list, so each call consumes
     * one. It returns null when none is queued.
     */
    private fun next() = shadowOf(app).nextStartedActivity

    /**
     * Clicks the confirm view of the newest dialog, so it must follow the click that opened the
     * confirmation. getLatestDialog returns null if no dialog was ever shown.
     */
    private fun confirmDialog() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message_confirm).performClick()

    /** Screens left open get layout passes in later tests. */
    @After
    fun close() = TestBackend.closeScreens()

    @Test
    fun groupTabListsGroupBuysAndOpensTheActivityPage() {
        // Built without extras. The navigation strip must be laid out before the holder at
        // position 2 exists to click, and that click brings up the group list read next.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RecyclerView>(R.id.rv_home_navigation).laidOut()
            .findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val list = main.findViewById<RecyclerView>(R.id.rv_group)
        // the propagandist icon comes as a header above the two group-buys
        TestBackend.idleUntil { list.adapter!!.itemCount == 3 }
        // The icon route must be requested exactly once for the first load.
        assertEquals(1, TestBackend.requests("GET", "/user/common/hey-group-propagandist-icon").size)
        // a refresh shows one banner still
        val header = (list.adapter as BaseQuickAdapter<*, *>).headerLayout!!
        // Keeps the first header child so the wait below can tell a replaced or appended header
        // view from the original.
        val banner = header.getChildAt(0)
        (list.parent as SmartRefreshLayout).autoRefresh()
        // Passes once the first child was replaced or a second child was added. The count check
        // then requires replacement rather than appending, leaving one child.
        TestBackend.idleUntil { header.getChildAt(0) !== banner || header.childCount > 1 }
        assertEquals(1, header.childCount)
        // Position 1 is the first group-buy, because position 0 is the header. The started Intent
        // must carry that item's id, 601 in the default data, as a String extra.
        list.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = next()
        assertEquals(HeyGroupActActivity::class.java.name, next.component!!.className)
        assertEquals("601", next.getStringExtra("id"))
    }

    @Test
    fun activityPageShowsProgressAndLuckyUsersAndLeadsOn() {
        // 601 is the id the group list hands on, so this page loads the same group.
        val page = open<HeyGroupActActivity>("id" to "601")
        // Each text view gets its own wait, since one being filled does not imply the other is.
        TestBackend.idleUntil { page.findViewById<TextView>(R.id.tv_joinNum).text.isNotEmpty() }
        TestBackend.idleUntil { page.findViewById<TextView>(R.id.tv_group_name).text.isNotEmpty() }
        assertEquals("五人团 电饭煲", page.findViewById<TextView>(R.id.tv_group_name).text.toString())
        // The five-person group has 3 joined, so 5 - 3 = 2 are still needed.
        assertEquals("已有 3 人参团，还差 2 人", page.findViewById<TextView>(R.id.tv_joinNum).text.toString())
        // The lucky-user request is keyed by the group id in its path.
        assertEquals(1, TestBackend.requests("GET", "/activities/api/hey-group-act-record/luck-guy/601").size)

        // Navigation here needs no wait: each started Intent is read right after its click, and
        // next() consumes it, so the second check sees only the history Intent.
        page.findViewById<TextView>(R.id.btn_join).performClick()
        assertEquals(HeyGroupGoodsDetailActivity::class.java.name, next().component!!.className)
        page.findViewById<TextView>(R.id.tv_title_history).performClick()
        assertEquals(HeyGroupHistoryActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun goodsDetailJoinsAndOpensTheOrderPage() {
        val page = open<HeyGroupGoodsDetailActivity>("id" to "601")
        val join = page.findViewById<AppCompatButton>(R.id.btn_commit)
        // The button becomes enabled only after the auth response allows taking part. Its label
        // then carries the remaining attempts, 3 here.
        TestBackend.idleUntil { join.isEnabled }
        assertEquals("点击参团(今天剩余3次)", join.text.toString())
        join.performClick()
        // Joining finishes the detail page, and only after that are the join request and the
        // started order page checked.
        TestBackend.idleUntil { page.isFinishing }
        assertEquals(1, TestBackend.requests("GET", "/activities/api/hey-group-act/join-group/601").size)
        val next = next()
        assertEquals(HeyGroupOrderCommitActivity::class.java.name, next.component!!.className)
        // The join result travels to the order page as a Parcelable HeyGroupJoinEntity under
        // "data", with totalAmount as the String 59.00.
        assertEquals("59.00", next.getParcelableExtra<HeyGroupJoinEntity>("data")!!.totalAmount)
    }

    @Test
    fun goodsDetailShareSharesNothing() {
        // Registers a package under that name in the shadow package manager, so the share dialog
        // is offered. The friend option still ends in the not-installed toast.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val page = open<HeyGroupGoodsDetailActivity>("id" to "601")
        // Waiting on the title ensures the goods data is bound before the share click.
        TestBackend.idleUntil { page.findViewById<TextView>(R.id.tv_goods_title).text.isNotEmpty() }
        page.findViewById<TextView>(R.id.dtv_share).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dtv_to_friend).performClick()
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun joinIsRefusedWithoutPermission() {
        // Only auth2Participate is false, while actIsOpen stays true and 3 attempts remain, so the
        // refusal follows from the permission flag alone. {heyId} lets the route match any id.
        TestBackend.server.put("GET /activities/api/hey-group-act/auth/{heyId}",
            """{"code":"00000","msg":"ok","data":{"heyId":"601","userImpoRemaining":3,"auth2Participate":false,"actIsOpen":true}}""")
        val page = open<HeyGroupGoodsDetailActivity>("id" to "601")
        val join = page.findViewById<AppCompatButton>(R.id.btn_commit)
        // The label turns to the refusal text and the button stays disabled, so no join request
        // can be sent.
        TestBackend.idleUntil { join.text.toString() == "权限不足" }
        assertFalse(join.isEnabled)
    }

    @Test
    fun historyListsPastGroupsWithTheirLuckyUsers() {
        val page = open<HeyGroupHistoryActivity>("id" to "601")
        val list = page.findViewById<RecyclerView>(R.id.rv_group_history)
        TestBackend.idleUntil { list.adapter!!.itemCount == 2 }
        // Rows are laid out only after both history items arrive. Row 0 is group G1.
        val row = list.laidOut().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("团ID:G1", row.findViewById<TextView>(R.id.tv_hey_id).text.toString())
        // of the two members only the winner is listed as lucky
        assertEquals(1, row.findViewById<RecyclerView>(R.id.rv_luck_users).adapter!!.itemCount)
    }

    /**
     * Shared order fixtures: a join of group 601 at 59.00, and an address whose id 201 the commit
     * body must carry. Both constructors are positional.
     */
    private val join = HeyGroupJoinEntity("601", "五人团 电饭煲", "59.00", "59.00", null)
    private val address = AddressEntity("201", null, "张三", "13800000000", "MAN", "浙江省杭州市", "文三路 100 号", true)

    @Test
    fun orderCommitGoesToTheCashier() {
        // Overrides the points route with a deduct value of 100.0, enough to cover 59.00. Without
        // the override, the next test shows the order stopping at the points-short dialog.
        TestBackend.server.put("GET /user/api/user-money-point", """{"code":"00000","msg":"ok","data":{"pointDeductValue":100.0}}""")
        val page = open<HeyGroupOrderCommitActivity>("data" to join, "KEY_ADDRESS" to address)
        page.findViewById<TextView>(R.id.tv_commit).performClick()
        // Committing finishes the page once the order is placed and the cashier is started.
        TestBackend.idleUntil { page.isFinishing }
        // The points check sends the order total and convertToPoint=false. single() also fails if
        // the check ran more than once.
        assertEquals("orderTotal=59.00&convertToPoint=false", TestBackend.requests("GET", "/user/api/user-money-point").single().query())
        val body = TestBackend.requests("POST", "/activities/api/hey-group-act/order/commit").single().body()
        // The body is matched as raw JSON text and passed as the assertion message, so a failure
        // prints it.
        assertTrue(body, body.contains("\"heyId\":\"601\"") && body.contains("\"addressId\":\"201\""))
        val pay = next()
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        // The order type arrives as a Serializable enum and the order code as a String, both read
        // by the cashier screen.
        assertEquals(OrderTypeEnum.HEY_GROUP, pay.getSerializableExtra("KEY_ORDER_TYPE"))
        assertEquals("HG202406010001", pay.getStringExtra("KEY_ORDER_CODE"))
    }

    @Test
    fun orderCommitStopsWhenPointsFallShort() {
        // No points override here, so the default points data must fall short of the 59.00 total.
        val page = open<HeyGroupOrderCommitActivity>("data" to join, "KEY_ADDRESS" to address)
        page.findViewById<TextView>(R.id.tv_commit).performClick()
        // The safe call keeps the predicate false while no dialog exists yet.
        TestBackend.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("积分不足", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message_message).text.toString())
        // No commit request was sent, so the points check gates order creation.
        assertTrue(TestBackend.requests("POST", "/activities/api/hey-group-act/order/commit").isEmpty())
    }

    @Test
    fun orderListHasNineTabsEachLoadingItsStatus() {
        val page = open<HeyGroupOrderListActivity>()
        val tabs = page.findViewById<RecyclerView>(R.id.rv_tab)
        // All nine tabs exist straight after setup, before any response is awaited.
        assertEquals(9, tabs.adapter!!.itemCount)
        // Re-reads the recorded requests on every call, so the waits below see new queries.
        val queries = { TestBackend.requests("GET", "/goods/api/order/mine-hey-group").map { it.query() } }
        // The first tab, showing all orders, loads page 1 of size 15 with no orderStatus.
        TestBackend.idleUntil { "page=1&size=15" in queries() }
        // Clicking tab 2 moves the ViewPager at once. That page's list then requests with
        // orderStatus TO_BE_OPEN.
        tabs.laidOut().findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(2, page.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager).currentItem)
        TestBackend.idleUntil { "page=1&size=15&orderStatus=TO_BE_OPEN" in queries() }
        // an order changed on its detail page reloads the lists
        EventBus.getDefault().post(HeyGroupOrderRefreshEvent())
        // The count of 2 is the first load plus the reload the refresh event triggers.
        TestBackend.idleUntil { queries().count { it == "page=1&size=15" } == 2 }
    }

    @Test
    fun orderDetailCancelsAndPays() {
        val page = open<HeyGroupOrderDetailActivity>("KEY_ORDER_ID" to "9201")
        val pay = page.findViewById<TextView>(R.id.btn1)
        // btn1's label and action depend on the order status. It reads as pay for the default
        // order and as confirm receipt for TO_BE_RECEIVED in the next test.
        TestBackend.idleUntil { pay.text.toString() == "去付款" }
        pay.performClick()
        val cashier = next()
        assertEquals(OrderTypeEnum.HEY_GROUP, cashier.getSerializableExtra("KEY_ORDER_TYPE"))

        // btn2 cancels after the confirmation dialog. The cancel goes out as a PUT with orderId in
        // the query.
        page.findViewById<TextView>(R.id.btn2).performClick()
        confirmDialog()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "订单已取消" }
        assertEquals("orderId=9201", TestBackend.requests("PUT", "/goods/api/order/mine-hey-group/cancel").single().query())
    }

    @Test
    fun orderDetailConfirmsReceiptAndShowsLogistics() {
        // The override sets status TO_BE_RECEIVED and express number SF100, which switches both
        // buttons' roles.
        TestBackend.server.put("GET /goods/api/order/mine-hey-group/detail",
            """{"code":"00000","msg":"ok","data":{"orderId":"9201","orderCode":"HG1","orderStatus":"TO_BE_RECEIVED","paymentStatus":1,"expNo":"SF100"}}""")
        val page = open<HeyGroupOrderDetailActivity>("KEY_ORDER_ID" to "9201")
        val confirm = page.findViewById<TextView>(R.id.btn1)
        TestBackend.idleUntil { confirm.text.toString() == "确认收货" }
        // In this status btn2 opens a web page whose url ends with the express number, so tracking
        // is keyed by SF100.
        page.findViewById<TextView>(R.id.btn2).performClick()
        assertTrue(next().getStringExtra("url")!!.endsWith("SF100"))

        // Confirm receipt also asks for confirmation first, then POSTs to a path holding the order
        // id, and the success toast follows.
        confirm.performClick()
        confirmDialog()
        TestBackend.idleUntil { TestBackend.requests("POST", "/goods/api/orders/9201/confirmGetGoods").isNotEmpty() }
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "已确认收货" }
    }
}
