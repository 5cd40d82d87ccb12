package com.dortalor.tuanpin

import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dortalor.tuanpin.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J4 home feed, J5 home routing, J6-J9 screens opened from Home's area, J10 search. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    @Before
    fun backend() = TestBackend.attach(app)

    @Test
    fun homeTabShowsTheFeed() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.rv_home)
        TestBackend.idleUntil { (list.adapter?.itemCount ?: 0) == 4 }
        assertEquals(1, TestBackend.requests("GET", "/activities/api/adv-config/index/SLIDESHOW").size)
        assertEquals(1, TestBackend.requests("GET", "/activities/api/adv-config/index/FIXED").size)
        assertEquals(1, TestBackend.requests("GET", "/user/common/dict/item/app-icon").size)
        assertEquals(1, TestBackend.requests("GET", "/activities/api/sec-kill/index").size)
    }
}
