/*
 * Covers the seckill pages against TestBackend stubs under Robolectric: the seckill page with its
 * themes and retry, the seckill tab inside MainActivity driven by an EventBus event, sessions and
 * their goods, the goods detail with spec choice, the start reminder alarm, and order commit.
 * Screens are started from a lazily built host activity. The next started intent is taken from
 * that host's shadow and built by open. Row clicks wait until the RecyclerView has a holder at
 * that position, and times counts session-time requests for activity 401, so a refresh shows up as
 * one more request.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import app.util.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.bar.TitleBar
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.SecKillActRefreshEvent
import com.dortalor.tuanpin.entity.SecKillGoodsSpecMsgEntity
import com.dortalor.tuanpin.entity.SecKillSwitchIndexEvent
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.dortalor.tuanpin.receiver.RemindReceiver
import com.dortalor.tuanpin.ui.activity.AddressListActivity
import com.dortalor.tuanpin.ui.activity.MainActivity
import com.dortalor.tuanpin.ui.activity.PayActivity
import com.dortalor.tuanpin.ui.activity.SecKillActActivity
import com.dortalor.tuanpin.ui.activity.SecKillActivity
import com.dortalor.tuanpin.ui.activity.SecKillGoodsDetailActivity
import com.dortalor.tuanpin.ui.activity.SecKillOrderCommitActivity
import org.greenrobot.eventbus.EventBus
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
import java.util.Calendar

/** J32-J37: seckill page, theme list, sessions, goods detail and specs, reminder, order. */
@RunWith(RobolectricTestRunner::class)
class SecKillTest {

    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    /** A plain activity to start screens from, as the app's callers do. */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun backend() = TestBackend.attach(app)

    /**
     * Reads only starts made from host; screens started by another activity are read from that
     * activity's own shadow in the tests.
     */
    private fun started(): Intent = shadowOf(host).nextStartedActivity

    /**
     * Unlike the order tests, open does not check the target class, so tests assert the component
     * themselves where it matters.
     */
    private fun <A : Activity> open(clazz: Class<A>, intent: Intent = started()): A =
        Robolectric.buildActivity(clazz, intent).setup().get()

    /**
     * The wait lets layout and binding run until the holder exists, so the !! that follows cannot
     * fail once the wait has ended.
     */
    private fun RecyclerView.clickRow(position: Int) {
        TestBackend.idleUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Counts the adapter's data list instead of itemCount, so only data items are counted.
     */
    private fun rows(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data.size

    private fun times() = TestBackend.requests("GET", "/activities/api/seckill/401/times").size

    /** Screens left open get layout passes in later tests. */
    @After
    fun close() = TestBackend.closeScreens()

    @Test
    fun secKillPageShowsTickerAndThemes() {
        SecKillActivity.start(host)
        val page = open(SecKillActivity::class.java)
        // The three themes must appear both as pager pages and as tab entries.
        TestBackend.idleUntil { page.findViewById<ViewPager>(R.id.vp_secKill)?.adapter?.count == 3 }
        assertEquals("128人已参与秒杀", page.findViewById<TextView>(R.id.tv_joinNum).text.toString())
        assertEquals(3, page.findViewById<RecyclerView>(R.id.rv_secKill_tab).adapter!!.itemCount)
        // A request for topic 301's acts shows that the first theme's page has loaded its
        // activities.
        TestBackend.idleUntil { TestBackend.requests("GET", "/activities/api/seckill/topic/301/acts").isNotEmpty() }
        page.findViewById<TitleBar>(R.id.titleBar).leftView.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun secKillTabFollowsTheSwitchEvent() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Laying out the bottom navigation gives position 1 a holder; clicking it shows the
        // seckill tab inside MainActivity, where the title's back button is hidden.
        main.findViewById<RecyclerView>(R.id.rv_home_navigation).apply { measure(0, 0); layout(0, 0, 1080, 200) }
            .findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val themes = main.findViewById<ViewPager>(R.id.vp_secKill)
        TestBackend.idleUntil { themes.adapter?.count == 3 }
        assertEquals(View.GONE, main.findViewById<TitleBar>(R.id.titleBar).leftView.visibility)
        // The pager is checked right after post with no idle, so the subscriber must switch pages
        // on the posting thread.
        EventBus.getDefault().post(SecKillSwitchIndexEvent(2))
        assertEquals(2, themes.currentItem)
    }

    @Test
    fun themesFailureShowsRetry() {
        // With the themes stub failing, the wait also requires exactly one request, so the page
        // did not retry on its own.
        TestBackend.server.put("GET /user/common/sec-kill-act/themes", """{"code":"500","msg":"x"}""")
        SecKillActivity.start(host)
        val page = open(SecKillActivity::class.java)
        val status = page.findViewById<com.dortalor.tuanpin.ui.widget.StatusLayout>(R.id.layout_status)
        TestBackend.idleUntil { !status.isShowContent() && TestBackend.requests("GET", "/user/common/sec-kill-act/themes").size == 1 }
        // Default stubs are restored before retrying. The retry view is the status layout's last
        // child, and it is clicked once its listener is set.
        TestBackend.server.load(server.StubServer.DEFAULT_DATA)
        TestBackend.idleUntil { status.getChildAt(status.childCount - 1).hasOnClickListeners() }
        status.getChildAt(status.childCount - 1).performClick()
        TestBackend.idleUntil { page.findViewById<ViewPager>(R.id.vp_secKill).adapter?.count == 3 }
    }

    @Test
    fun themeListOpensTheActivitySessions() {
        SecKillActivity.start(host)
        val page = open(SecKillActivity::class.java)
        TestBackend.idleUntil { page.findViewById<RecyclerView>(R.id.rv_secKill_theme)?.let { rows(it) > 0 } == true }
        val list = page.findViewById<RecyclerView>(R.id.rv_secKill_theme)
        list.clickRow(0)
        // This start is made by the page, not by host, so it is read from the page's shadow.
        val next = shadowOf(page).nextStartedActivity
        assertEquals(SecKillActActivity::class.java.name, next.component!!.className)
        assertEquals("401", next.getStringExtra("KEY_ID"))
        assertEquals("https://img.example/act/401.png", next.getStringExtra("KEY_IMG"))
    }

    @Test
    fun sessionsListTheirGoods() {
        SecKillActActivity.start(host, "401", null)
        val act = open(SecKillActActivity::class.java)
        TestBackend.idleUntil { act.findViewById<ViewPager>(R.id.vp_session).adapter?.count == 3 }
        assertEquals(3, act.findViewById<RecyclerView>(R.id.rv_secKill_tab).adapter!!.itemCount)
        // The first session's page asks for its goods (the next page is made too, and asks for its own).
        TestBackend.idleUntil {
            // The first session's page asks for page 1 of 15 with its start time split into hours
            // and minutes; any() is used because neighbouring pages send their own queries.
            TestBackend.requests("GET", "/activities/api/seckill/topic/acts/401/goods")
                .any { it.query() == "page=1&size=15&hours=10&minutes=00" }
        }
    }

    @Test
    fun sessionEndReloadsTheSessionsWhileOnline() {
        SecKillActActivity.start(host, "401", null)
        val act = open(SecKillActActivity::class.java)
        TestBackend.idleUntil { act.findViewById<ViewPager>(R.id.vp_session).adapter?.count == 3 }
        val before = times()
        // The count is compared with the value taken just before the event, so earlier loads do
        // not matter.
        EventBus.getDefault().post(SecKillActRefreshEvent())
        TestBackend.idleUntil { times() == before + 1 }
    }

    @Test
    fun goodsDetailPicksSpecsAndSubmitsThem() {
        SecKillActActivity.start(host, "401", null)
        val act = open(SecKillActActivity::class.java)
        TestBackend.idleUntil { act.findViewById<RecyclerView>(R.id.rv_secKill_session)?.let { rows(it) > 0 } == true }
        act.findViewById<RecyclerView>(R.id.rv_secKill_session).clickRow(0)
        val intent = shadowOf(act).nextStartedActivity
        assertEquals(SecKillGoodsDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("g1001", intent.getStringExtra("KEY_GOODS_ID"))
        // The session runs from now, so buying is open.
        val detail = open(SecKillGoodsDetailActivity::class.java, intent.putExtra("KEY_TIME", DateUtils.formatNow("HH:mm")))
        TestBackend.idleUntil { detail.findViewById<TextView>(R.id.tv_hot_look).text.isNotEmpty() &&
                detail.findViewById<TextView>(R.id.tv_goods_title).text.isNotEmpty() }
        assertEquals("保温杯 500ml", detail.findViewById<TextView>(R.id.tv_goods_title).text.toString())
        assertEquals("3人看过", detail.findViewById<TextView>(R.id.tv_hot_look).text.toString())
        detail.findViewById<Button>(R.id.btn_seckill_commit).performClick()
        TestBackend.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // Waits until both spec rows are in the dialog; committing without changing them must send
        // fieldId 1 and gsId 3001.
        TestBackend.idleUntil { dialog.findViewById<RecyclerView>(R.id.rv_specification).childCount == 2 }
        dialog.findViewById<Button>(R.id.btn_commit).performClick()
        val path = "/activities/api/seckill/topic/acts/401/goods/g1001/goodsSpe"
        // Waiting for both the request and the dismissed dialog means the order screen has already
        // been started.
        TestBackend.idleUntil { TestBackend.requests("POST", path).isNotEmpty() && !dialog.isShowing }
        val body = TestBackend.requests("POST", path).first().body()
        // hours must be the hour part of the current time, matching the KEY_TIME passed above.
        assertTrue(body, body.contains("\"hours\":\"${DateUtils.formatNow("HH")}\"") &&
                body.contains("\"fieldId\":\"1\"") && body.contains("\"gsId\":\"3001\""))
        val order = shadowOf(detail).nextStartedActivity
        assertEquals(SecKillOrderCommitActivity::class.java.name, order.component!!.className)
        assertEquals("501", order.getStringExtra("KEY_SASID"))
        assertEquals("保温杯 500ml", order.getStringExtra("KEY_GOODS_NAME"))
        assertEquals("3001", (order.getSerializableExtra("KEY_GS_DATA") as SecKillGoodsSpecMsgEntity).gsId)
    }

    @Test
    fun reminderAlarmOpensTheActivity() {
        // Two hours ahead, floored to the full hour: at 14:59 this gives "16:00", which is 61
        // minutes away, so the alarm check of more than one hour always holds.
        val later = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 2) }
        val time = String.format("%02d:00", later.get(Calendar.HOUR_OF_DAY))
        SecKillGoodsDetailActivity.start(host, "401", "g1001", time)
        val detail = open(SecKillGoodsDetailActivity::class.java)
        val button = detail.findViewById<Button>(R.id.btn_seckill_commit)
        // A session still in the future shows the reminder text instead of the buy action.
        TestBackend.idleUntil { button.text.toString() == "开抢提醒" }
        button.performClick()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.nextScheduledAlarm!!
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 60 * 60_000)
        // Calls the receiver with the intent saved in the alarm's PendingIntent, as a firing alarm
        // would. It must start the session screen for 401 and post exactly one notification.
        RemindReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SecKillActActivity::class.java.name, next.component!!.className)
        assertEquals("401", next.getStringExtra("KEY_ID"))
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }

    private val address = AddressEntity("1", "家", "张三", "13800000000", "MAN", "浙江省杭州市", "文三路 100 号", true)
    /**
     * The expected total of ￥34.90 on the commit screen is the 29.90 price plus the 5f given as
     * the last argument.
     */
    private val spec = SecKillGoodsSpecMsgEntity("501", "7001", "3001", "白色 500ml", null, "29.90", "100", 5f)

    @Test
    fun orderCommitOpensTheCashier() {
        SecKillOrderCommitActivity.start(host, "501", "保温杯 500ml", null, address, spec)
        val screen = open(SecKillOrderCommitActivity::class.java)
        assertEquals("白色 500ml", screen.findViewById<TextView>(R.id.tv_spec).text.toString())
        assertEquals("￥34.90", screen.findViewById<TextView>(R.id.tv_total_pay).text.toString())
        screen.findViewById<EditText>(R.id.et_remark).setText("尽快发货")
        screen.findViewById<View>(R.id.tv_commit).performClick()
        // Finishing marks a successful commit; the pay intent must then carry the SEC_KILL type
        // and the order code from the response.
        TestBackend.idleUntil { screen.isFinishing }
        val pay = shadowOf(screen).nextStartedActivity
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        assertEquals(OrderTypeEnum.SEC_KILL, pay.getSerializableExtra("KEY_ORDER_TYPE"))
        assertEquals("SK202406010001", pay.getStringExtra("KEY_ORDER_CODE"))
        val body = TestBackend.requests("POST", "/activities/api/seckill/order/commit").single().body()
        assertTrue(body, body.contains("\"sasId\":\"501\"") && body.contains("\"orderRemark\":\"尽快发货\"") &&
                body.contains("\"oaName\":\"张三\"") && body.contains("\"gsId\":\"3001\""))
    }

    @Test
    fun orderCommitNeedsAnAddressAndShowsTheServerError() {
        SecKillOrderCommitActivity.start(host, "501", "保温杯 500ml", null, null, spec)
        // No address is passed, so the first commit must be refused with a toast before any
        // request.
        val controller = Robolectric.buildActivity(SecKillOrderCommitActivity::class.java, started()).setup()
        val screen = controller.get()
        screen.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.cl_address).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(AddressListActivity::class.java.name, pick.intent.component!!.className)
        // The picked address comes back as the "address" extra, as the address list returns it.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("address", address))
        // A stock error must leave the screen open with the server message, while the request
        // still carries the chosen address.
        TestBackend.server.put("POST /activities/api/seckill/order/commit", """{"code":"A0400","msg":"库存不足"}""")
        screen.findViewById<View>(R.id.tv_commit).performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "库存不足" }
        assertTrue(TestBackend.requests("POST", "/activities/api/seckill/order/commit").single().body().contains("张三"))
        assertTrue(!screen.isFinishing)
    }
}
