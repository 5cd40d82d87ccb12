/*
 * Checks the launch path and the main screen's wiring. This covers the consent dialog on first
 * launch and the KvStore flag that skips it, the policy link and the web page it opens, and tab
 * switching by tap and by SwitchIndexEvent. It also covers the network-lost toast and the
 * installed crash handler. Every test attaches TestBackend first and closes the screens it opened
 * afterwards, so no earlier screen receives these tests' layout passes or events.
 */
package com.dortalor.tuanpin

import android.content.Intent
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.order.CrashHandler
import app.util2.KvStore
import com.dortalor.base.widget.NoScrollViewPager
import com.dortalor.tuanpin.entity.SwitchIndexEvent
import com.dortalor.tuanpin.ui.activity.MainActivity
import com.dortalor.tuanpin.ui.activity.SplashActivity
import com.dortalor.tuanpin.ui.activity.WebViewActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

/** J1 start and consent, J2 tabs, J90 network-lost toast and crash capture, J92 web pages. */
@RunWith(RobolectricTestRunner::class)
class StartChainTest {

    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    @Before
    fun backend() = TestBackend.attach(app)

    /**
     * Starts the splash screen with the same intent the launcher would send and takes it to
     * resumed. Tests use either the controller or its activity.
     */
    private fun launch() = Robolectric.buildActivity(
        SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup()

    /** Screens left open get layout passes in later tests. */
    @After
    fun close() = TestBackend.closeScreens()

    @Test
    fun firstLaunchAsksConsentThenOpensMain() {
        val splash = launch().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Before consent is given, the splash must start nothing.
        assertNull(shadowOf(app).nextStartedActivity)

        dialog.findViewById<TextView>(R.id.btn_agree).performClick()
        // Agreeing stores app_privacy_1 as true, which is the key consentKeptSkipsTheDialog sets
        // up front.
        assertTrue(KvStore.getBoolean("app_privacy_1", false))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The splash finishes itself once the main screen is started.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun consentKeptSkipsTheDialog() {
        KvStore.putBoolean("app_privacy_1", true)
        launch()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun policyLinkOpensThePrivacyPage() {
        launch()
        val desc = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_desc)
        val text = desc.text as Spanned
        // The description must hold exactly one ClickableSpan. Calling its onClick directly takes
        // the place of a tap on the linked words.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(desc)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertTrue(next.getStringExtra("url")!!.endsWith("/privacy"))
    }

    @Test
    fun webViewLoadsTheGivenPage() {
        val intent = Intent(app, WebViewActivity::class.java).putExtra("url", "http://127.0.0.1/h5/privacy").putExtra("title", "隐私协议")
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // ShadowWebView records the last URL passed to loadUrl, and no page is fetched.
        assertEquals("http://127.0.0.1/h5/privacy", shadowOf(web.findViewById<android.webkit.WebView>(R.id.wv_web)).lastLoadedUrl)
    }

    @Test
    fun tabsSwitchByTapAndByEvent() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<NoScrollViewPager>(R.id.vp_home_pager)
        val nav = main.findViewById<RecyclerView>(R.id.rv_home_navigation)
        assertEquals(4, pager.adapter!!.count)
        // measure(0, 0) measures in unspecified mode with size 0. The explicit layout at 1080 by
        // 150 gives every item a holder, so position 3 can be clicked.
        nav.measure(0, 0); nav.layout(0, 0, 1080, 150)
        nav.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals(3, pager.currentItem)
        EventBus.getDefault().post(SwitchIndexEvent(2))
        assertEquals(2, pager.currentItem)
        // Index 7 is past the 4 pages, so the pager stays on page 2.
        EventBus.getDefault().post(SwitchIndexEvent(7))
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun losingTheNetworkWhileResumedShowsAToastAndCrashesAreCaught() {
        // The SDK setup runs at start; the main screen comes after it.
        TestBackend.idleUntil { shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.isNotEmpty() }
        // An identity comparison: CrashHandler itself must be the installed default handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() === CrashHandler)
        // Taken to resumed, because the toast is expected only while a screen is resumed.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Calls onLost on every callback the app registered, using a network made by Robolectric.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        assertEquals(app.getString(R.string.network_lost), ShadowToast.getTextOfLatestToast())
    }
}
