package com.dortalor.tuanpin

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.dortalor.tuanpin.ui.activity.SecKillActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J32-J37: seckill tab, theme list, sessions, goods detail, reminder, order. */
@RunWith(RobolectricTestRunner::class)
class SecKillTest {

    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    @Before
    fun backend() = TestBackend.attach(app)

    /** A plain activity to start screens from, as the app's callers do. */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun started(): Intent = shadowOf(host).nextStartedActivity

    @Test
    fun secKillPageShowsTickerAndThemes() {
        SecKillActivity.start(host)
        val page = Robolectric.buildActivity(SecKillActivity::class.java, started()).setup().get()
        TestBackend.idleUntil { page.findViewById<ViewPager>(R.id.vp_secKill)?.adapter?.count == 3 }
        assertEquals("128人已参与秒杀", page.findViewById<TextView>(R.id.tv_joinNum).text.toString())
        val tabs = page.findViewById<RecyclerView>(R.id.rv_secKill_tab)
        assertEquals(3, tabs.adapter!!.itemCount)
        TestBackend.idleUntil { TestBackend.requests("GET", "/activities/api/seckill/topic/301/acts").isNotEmpty() }
    }
}
