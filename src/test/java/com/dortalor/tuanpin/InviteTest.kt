/*
 * Exercises the Mine tab's distribution and invite features under Robolectric against TestBackend.
 * Most screens are reached as a user would reach them: click a view in MineFragment, then build
 * the Activity from the Intent that click started. Before each test a fixed token and user go into
 * UserSession, so the bridge token and the poster's invite code come from that user. start
 * resolves the Activity class from an Intent's component, open chains a click on one screen to the
 * next, and dispense reaches the distribution centre that several tests begin from.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.session.ApiUrls
import app.session.UserSession
import com.dortalor.tuanpin.entity.SwitchIndexEvent
import com.dortalor.tuanpin.entity.UserEntity
import com.dortalor.tuanpin.other.JSInterface
import com.dortalor.tuanpin.ui.activity.DispenseActivity
import com.dortalor.tuanpin.ui.activity.IncomeStatisticsActivity
import com.dortalor.tuanpin.ui.activity.InviteActivity
import com.dortalor.tuanpin.ui.activity.MainActivity
import com.dortalor.tuanpin.ui.activity.NormalGoodsDetailActivity
import com.dortalor.tuanpin.ui.activity.PromotionStatisticsActivity
import com.dortalor.tuanpin.ui.activity.RiseApplyActivity
import com.dortalor.tuanpin.ui.activity.SubordinateActivity
import com.dortalor.tuanpin.ui.activity.WebViewActivity
import com.dortalor.tuanpin.ui.fragment.MineFragment
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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

/**
 * J81 invite page and its JS bridge, J82 invite poster, J83 share dialog, J84 distribution centre,
 * J85 income, J86 promotion, J87 subordinates, J88 star-level application, J91 external shop.
 */
@RunWith(RobolectricTestRunner::class)
class InviteTest {

    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    @Before
    fun backend() {
        TestBackend.attach(app)
        // The logged-in state follows the backend attach. The bridge must return this token, and
        // the poster shows TP10001 from this user as the invite code.
        UserSession.token = "stub-token-0001"
        UserSession.user = UserEntity("stub-token-0001", "TP10001", "测试用户", "13800000000", null, "MAN", "1990-01-01",
            null, null, null, null, null)
    }

    @After
    fun close() = TestBackend.closeScreens()

    /**
     * Builds the Activity named by the Intent's component with that same Intent, so extras set by
     * the starting screen arrive. T must match that class, because the cast is unchecked.
     */
    private fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Clicks the Mine tab's view (MainActivity from its start, tab 3); the intent it started. */
    private fun clickOnMine(id: Int): Intent {
        // MainActivity starts on its first tab. Posting SwitchIndexEvent(3) and idling the main
        // looper moves it to the Mine tab and lets the fragment be added before its view is read.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        EventBus.getDefault().post(SwitchIndexEvent(3))
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless exactly one MineFragment is attached, and requireView throws if
        // its view is not created yet.
        main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
            .findViewById<View>(id).performClick()
        // The Intent the click started, or null if it started nothing.
        return shadowOf(app).nextStartedActivity
    }

    private fun <T : Activity> open(from: Activity, id: Int): T {
        // Clicks id on from, then builds whatever Activity that click started.
        from.findViewById<View>(id).performClick()
        return start(shadowOf(app).nextStartedActivity)
    }

    private fun dispense(): DispenseActivity = start(clickOnMine(R.id.dtv_distribution))

    private fun TextView.string() = text.toString()

    /**
     * Lays out at 1080 by 1920 on every call, so the row at i has a holder before it is read.
     */
    private fun RecyclerView.row(i: Int): View {
        measure(0, 0); layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun invitePageBridgeGivesTokenOpensPosterAndShares() {
        val page = start<WebViewActivity>(clickOnMine(R.id.dtv_invite))
        // The invite entry opens WebViewActivity, whose WebView exposes a JavaScript interface
        // named android. Its methods are called directly, as page script would call them.
        val bridge = shadowOf(page.findViewById<WebView>(R.id.wv_web)).getJavascriptInterface("android") as JSInterface
        assertEquals("stub-token-0001", bridge.getToken())
        bridge.toInviteFriends()
        assertEquals(InviteActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // wxShare takes a JSON string with title, desc and url. With no package installed in this
        // test it ends in the not-installed toast.
        bridge.wxShare("""{"title":"来团拼","desc":"一起拼","url":"https://admin.example/h5/InviteFriends"}""")
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherWebPagesGetNoBridge() {
        val page = start<WebViewActivity>(Intent(app, WebViewActivity::class.java).putExtra("url", ApiUrls.privacyPageUrl))
        // Only the invite page gets the bridge. With the privacy page url, no interface named
        // android is registered.
        assertNull(shadowOf(page.findViewById<WebView>(R.id.wv_web)).getJavascriptInterface("android"))
    }

    @Test
    fun invitePosterIsDrawnSavedAndNotShared() {
        val screen = start<InviteActivity>(Intent(app, InviteActivity::class.java))
        // The invite code label and the QR bitmap are ready straight after setup, while the poster
        // image arrives later.
        assertEquals("邀请码：TP10001", screen.findViewById<TextView>(R.id.tv_inviteCode).string())
        assertNotNull((screen.findViewById<ImageView>(R.id.iv_qrCode).drawable as BitmapDrawable).bitmap)
        TestBackend.idleUntil { screen.findViewById<ImageView>(R.id.iv_poster).drawable != null }
        screen.findViewById<View>(R.id.dtv_wechat_circle).performClick()
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.dtv_save).performClick()
        // Saving completes off the click, so the success toast is waited for rather than read at
        // once.
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "保存成功" }
    }

    @Test
    fun sharingGoodsSharesNothingAndCloses() {
        // the goods screen offers sharing only when WeChat is installed
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        // Goods 901 is opened directly. Waiting on the stock text ensures the goods data is bound
        // before sharing.
        val screen = start<NormalGoodsDetailActivity>(Intent(app, NormalGoodsDetailActivity::class.java).putExtra("id", "901"))
        TestBackend.idleUntil { screen.findViewById<TextView>(R.id.tv_stock).string().isNotEmpty() }
        screen.findViewById<View>(R.id.dtv_share).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.dtv_to_friend).performClick()
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast())
        // The dialog is dismissed after the friend option even though nothing was shared.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun distributionCentreShowsEarningsAndChecksTheUpgrade() {
        val screen = dispense()
        TestBackend.idleUntil { screen.findViewById<TextView>(R.id.tv_yesterdayEarnings).string() == "3.20" }
        assertEquals("128.50", screen.findViewById<TextView>(R.id.tv_cumulativeEarnings).string())
        // Both the 3.20 and 128.50 figures come from one earnings request that carries
        // queryYesterday=true.
        assertEquals("queryYesterday=true", TestBackend.requests("GET", "/user/api/user-fans-stat/earnings").single().query())
        screen.findViewById<View>(R.id.dtv_rise_apply).performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "暂未满足星级升级条件" }
        // With the default data the upgrade check fails, so the click shows a toast and starts
        // nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        // The check is requested on each click, so overriding it after the screen is open changes
        // the next result to true.
        TestBackend.server.put("GET /user/api/user-upgrade/check-meet", """{"code":"00000","msg":"操作成功","data":true}""")
        screen.findViewById<View>(R.id.dtv_rise_apply).performClick()
        // Peeking leaves the Intent queued, so the next line can pop it.
        TestBackend.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(RiseApplyActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun incomeStatisticsListCommissions() {
        val screen = open<IncomeStatisticsActivity>(dispense(), R.id.dtv_income_statistics)
        val list = screen.findViewById<RecyclerView>(R.id.rv_income)
        TestBackend.idleUntil { list.adapter!!.itemCount == 2 }
        assertEquals("128.50", screen.findViewById<TextView>(R.id.tv_cumulativeEarnings).string())
        // The first commission row is shown with a plus sign: 2.50 becomes +2.50.
        assertEquals("+2.50", list.row(0).findViewById<TextView>(R.id.tv_money).string())
    }

    @Test
    fun promotionStatisticsShowTotalsAndSearchByOrder() {
        val screen = open<PromotionStatisticsActivity>(dispense(), R.id.dtv_order_statistics)
        val list = screen.findViewById<RecyclerView>(R.id.rv_order)
        TestBackend.idleUntil { list.adapter!!.itemCount == 2 }
        assertEquals("320.00", screen.findViewById<TextView>(R.id.tv_secKill_sum).string())
        // The order count label reads 2, matching the two rows in the list.
        assertEquals("推广订单:2", screen.findViewById<TextView>(R.id.tv_heyGroup_order).string())
        assertEquals("订单编号：SK202405200002", list.row(0).findViewById<TextView>(R.id.tv_no).string())
        screen.findViewById<EditText>(R.id.et_search).setText("SK202405200002")
        // Searching sends a second request whose query carries the typed orderCode.
        screen.findViewById<View>(R.id.btn_search).performClick()
        TestBackend.idleUntil { TestBackend.requests("GET", "/user/api/user-money-record/mineSpreadOrder").size == 2 }
        assertTrue(TestBackend.requests("GET", "/user/api/user-money-record/mineSpreadOrder").last().query()
            .contains("orderCode=SK202405200002"))
    }

    @Test
    fun subordinatesSortAndSwitchGrade() {
        val screen = open<SubordinateActivity>(dispense(), R.id.dtv_subordinate)
        val list = screen.findViewById<RecyclerView>(R.id.rv_subordinate)
        // Waits for both the two rows and the count 12 in tv_temp before reading row 1's role.
        TestBackend.idleUntil { list.adapter!!.itemCount == 2 && screen.findViewById<TextView>(R.id.tv_temp).string() == "12" }
        assertEquals("合伙人", list.row(1).findViewById<TextView>(R.id.tv_sub_role).string())
        // Reads the newest fans request on each call, so each wait sees the query after its click.
        fun lastQuery() = TestBackend.requests("GET", "/user/api/userFans/page").last().query()
        // The first load asks for grade 1 in ascending order.
        assertTrue(lastQuery().contains("directUserRole=1") && lastQuery().contains("sortType=UP"))
        screen.findViewById<View>(R.id.ll_soft).performClick()
        // ll_soft flips the sort to DOWN, and ll_grade2 then switches the grade to 2.
        TestBackend.idleUntil { lastQuery().contains("sortType=DOWN") }
        screen.findViewById<View>(R.id.ll_grade2).performClick()
        TestBackend.idleUntil { lastQuery().contains("directUserRole=2") }
    }

    @Test
    fun upgradeApplicationRefusesMissingFields() {
        val screen = start<RiseApplyActivity>(Intent(app, RiseApplyActivity::class.java))
        val commit = screen.findViewById<View>(R.id.btn_commit)
        // Validation stops at the first gap. With every field empty it asks for the real name.
        // With all five text fields filled it asks for the ID photo. Neither case sends an apply
        // request.
        commit.performClick()
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast())
        listOf(R.id.et_name to "张三", R.id.et_phoneNumber to "13800000000", R.id.et_address to "杭州",
            R.id.et_class to "零售", R.id.et_idCard to "330100199001010000")
            .forEach { (id, value) -> screen.findViewById<EditText>(id).setText(value) }
        commit.performClick()
        assertEquals("请上传证件照片", ShadowToast.getTextOfLatestToast())
        assertTrue(TestBackend.requests("POST", "/user/api/user-upgrade/apply").isEmpty())
    }

    @Test
    fun externalShopOpensThroughWhateverHandlesItsLink() {
        val intent = clickOnMine(R.id.iv_lesstar)
        // The shop icon starts an implicit ACTION_VIEW Intent on shopHostUrl with
        // FLAG_ACTIVITY_NEW_TASK, so whatever app handles that link opens it rather than a screen
        // in this app.
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(ApiUrls.shopHostUrl, intent.dataString)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
