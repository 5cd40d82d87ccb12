/*
 * Checks the home feed and its routing, the welcome pager, the starfish feeds, the category
 * fragment and the cart fragment under Robolectric against TestBackend. openHome builds
 * MainActivity, waits until the home list holds four sections, then lays it out so that view
 * holders exist. Later tests read those sections by position: 1 for the buttons, 2 for the
 * activity images and 3 for seckill. Fragments are hosted in a bare FragmentActivity through host.
 * Route overrides with server.put come before the screen is built, because sections are requested
 * on setup.
 */
package com.dortalor.tuanpin

import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import app.util2.KvStore
import com.dortalor.base.widget.NoScrollViewPager
import com.dortalor.tuanpin.entity.SecKillSwitchIndexEvent
import com.dortalor.tuanpin.ui.activity.MainActivity
import com.dortalor.tuanpin.ui.activity.NormalGoodsActivity
import com.dortalor.tuanpin.ui.activity.ScoreMallActivity
import com.dortalor.tuanpin.ui.activity.SecKillActivity
import com.dortalor.tuanpin.ui.activity.WebViewActivity
import com.dortalor.tuanpin.ui.activity.WelcomeActivity
import com.dortalor.tuanpin.ui.activity.starfish.StarfishHomeActivity
import com.dortalor.tuanpin.ui.activity.starfish.StarfishHotGoodsActivity
import com.dortalor.tuanpin.ui.fragment.ClassifyFragment
import com.dortalor.tuanpin.ui.fragment.ShoppingCartFragment
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.hjq.bar.TitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J4 home feed, J5 home routing, J6 welcome, J7 starfish, J8 category, J9 cart. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * A getter, so it always resolves the current test's application rather than one kept from an
     * earlier test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    @Before
    fun backend() = TestBackend.attach(app)

    /**
     * Exact specs give the view the full width and 20000 pixels of height, so every row binds. The
     * buttons test passes 20000 as the width so all seven buttons get holders.
     */
    private fun layOut(view: View, width: Int = 1080) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
        view.layout(0, 0, width, 20000)
    }

    private fun openHome(): Pair<MainActivity, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.rv_home)
        // The adapter may still be null at first, so it counts as 0 until set. Four sections means
        // positions 0 to 3.
        TestBackend.idleUntil { (list.adapter?.itemCount ?: 0) == 4 }
        layOut(list)
        return main to list
    }

    /**
     * Null when nothing was started, so the comparison fails as a mismatch instead of throwing.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity?.component?.className

    /** Screens left open get layout passes in later tests. */
    @After
    fun close() = TestBackend.closeScreens()

    @Test
    fun homeTabShowsTheFeedAndPullReloadsIt() {
        val (main, list) = openHome()
        val paths = listOf("/activities/api/adv-config/index/SLIDESHOW", "/activities/api/adv-config/index/FIXED",
            "/user/common/dict/item/app-icon", "/activities/api/sec-kill/index")
        // Each feed route is requested once on first load. The path is the assertion message, so a
        // failure names it.
        paths.forEach { assertEquals(it, 1, TestBackend.requests("GET", it).size) }
        val secKill = list.findViewHolderForAdapterPosition(3)!!.itemView
        assertEquals("六月秒杀节", secKill.findViewById<TextView>(R.id.tv_title).text.toString())

        // A pull refresh requests all four routes again, so each count reaches 2.
        main.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        TestBackend.idleUntil { paths.all { TestBackend.requests("GET", it).size == 2 } }
    }

    @Test
    fun oneFailedSectionShowsTheErrorInsteadOfTheFeed() {
        // Failing only the seckill route is enough: the whole feed gives way to the status
        // layout's retry text and the adapter stays empty.
        TestBackend.server.put("GET /activities/api/sec-kill/index", """{"code":"B0001","msg":"失败"}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val status = main.findViewById<StatusLayout>(R.id.layout_status)
        // The wait needs both the request made and content hidden. The retry text gets its own
        // wait, since the two need not land together.
        TestBackend.idleUntil { TestBackend.requests("GET", "/activities/api/sec-kill/index").isNotEmpty() && !status.isShowContent() }
        TestBackend.idleUntil { status.hasText("网络错误，点击重试") }
        assertEquals(0, main.findViewById<RecyclerView>(R.id.rv_home).adapter!!.itemCount)
    }

    /**
     * Searches this view and its descendants through findViewsWithText and reports whether any
     * view matched the text.
     */
    private fun View.hasText(text: String): Boolean {
        val found = ArrayList<View>()
        this.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.isNotEmpty()
    }

    /**
     * Records each SecKillSwitchIndexEvent index. It is registered on the process-wide default
     * EventBus only for the clicks, and is unregistered afterwards so it gets no events from later
     * tests.
     */
    class SecKillTabEvents {
        val indexes = mutableListOf<Int?>()
        @Subscribe
        fun on(event: SecKillSwitchIndexEvent) {
            indexes.add(event.index)
        }
    }

    @Test
    fun noHomeButtonsHideTheScrollTrack() {
        // An empty button list.
        TestBackend.server.put("GET /user/common/dict/item/app-icon", """{"code":"00000","msg":"","data":[]}""")
        val (_, list) = openHome()
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        // Dispatches a global layout pass by hand before reading the track. With zero buttons the
        // track must be GONE.
        row.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(View.GONE, row.findViewById<View>(R.id.rl_btn_bg).visibility)
    }

    @Test
    fun homeButtonsAndImagesRouteByRemark() {
        val remarks = listOf("sell_well", "sec_kill", "point_mall", "hey_group", "sup_sec_kill", "blind_box", "")
        TestBackend.server.put("GET /user/common/dict/item/app-icon", """{"code":"00000","msg":"","data":[${
            remarks.joinToString(",") { """{"label":"b$it","remarks":"$it","description":"http://127.0.0.1/h5/$it"}""" }
        }]}""")
        val (main, list) = openHome()
        val buttons = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.rcv_btn)
        // Twenty thousand pixels of width let all seven buttons get holders.
        layOut(buttons, 20000)
        val pager = main.findViewById<NoScrollViewPager>(R.id.vp_home_pager)
        val events = SecKillTabEvents()
        EventBus.getDefault().register(events)
        fun click(i: Int) = buttons.findViewHolderForAdapterPosition(i)!!.itemView.performClick()

        click(0); assertEquals(NormalGoodsActivity::class.java.name, nextStarted())
        click(1); assertEquals(SecKillActivity::class.java.name, nextStarted())
        click(2); assertEquals(ScoreMallActivity::class.java.name, nextStarted())
        // hey_group switches the home pager to page 2 instead of starting a screen. sup_sec_kill
        // switches to page 1 and posts index 4 for the seckill tabs.
        click(3); assertEquals(2, pager.currentItem)
        click(4); assertEquals(1, pager.currentItem); assertEquals(listOf<Int?>(4), events.indexes)
        // blind_box starts nothing and shows only a toast.
        click(5); assertEquals("暂未开放，敬请期待", ShadowToast.getTextOfLatestToast())
        click(6)
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("http://127.0.0.1/h5/", web.getStringExtra("url"))
        EventBus.getDefault().unregister(events)

        // The activity image in section 2 and the more link in section 3 route to the same screens
        // as the sell_well and sec_kill buttons.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.activity1).performClick()
        assertEquals(NormalGoodsActivity::class.java.name, nextStarted())
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.item_more).performClick()
        assertEquals(SecKillActivity::class.java.name, nextStarted())
    }

    @Test
    fun welcomePagesEndWithTheWayIn() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Building the welcome screen writes is_first_time as false. It is read with a default of
        // true, so an unwritten key would fail.
        assertFalse(KvStore.getBoolean("is_first_time", true))
        val enter = welcome.findViewById<View>(R.id.btn_enter)
        assertEquals(View.GONE, enter.visibility)
        // Reaching the third page, index 2, makes the enter button visible. Clicking it starts
        // MainActivity and finishes welcome.
        welcome.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        assertEquals(View.VISIBLE, enter.visibility)
        enter.performClick()
        assertEquals(MainActivity::class.java.name, nextStarted())
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun starfishHomeAndHotGoodsShowTheFeed() {
        val home = Robolectric.buildActivity(StarfishHomeActivity::class.java).setup().get()
        val homeList = home.findViewById<RecyclerView>(R.id.rv_starfish)
        // The starfish home expects four rows and hot goods two. Each adapter may be null until
        // set, hence the ?: 0.
        TestBackend.idleUntil { (homeList.adapter?.itemCount ?: 0) == 4 }

        val hot = Robolectric.buildActivity(StarfishHotGoodsActivity::class.java).setup().get()
        val hotList = hot.findViewById<RecyclerView>(R.id.rv_starfish)
        TestBackend.idleUntil { (hotList.adapter?.itemCount ?: 0) == 2 }
        layOut(hotList)
        assertEquals("保温杯 500ml", hotList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    /**
     * commitNow attaches the fragment synchronously, so its views exist on return. The activity is
     * returned so findViewById reaches them.
     */
    private fun host(fragment: Fragment): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    @Test
    fun categoryPageListsClassesAndTheirSubclasses() {
        val page = host(ClassifyFragment())
        // Once the two classes arrive, the subclass list must already show four entries, all from
        // a single /class request.
        TestBackend.idleUntil { page.findViewById<RecyclerView>(R.id.rv_class).adapter?.itemCount == 2 }
        assertEquals(4, page.findViewById<RecyclerView>(R.id.rv_student).adapter!!.itemCount)
        assertEquals(1, TestBackend.requests("GET", "/class").size)
    }

    @Test
    fun shoppingCartShowsItsTitle() {
        val page = host(ShoppingCartFragment())
        // The title is matched through hasText anywhere in the TitleBar's views.
        assertTrue(page.findViewById<TitleBar>(R.id.titleBar).hasText("购物车"))
    }
}
