package com.dortalor.tuanpin

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dortalor.tuanpin.ui.activity.HeyGroupActActivity
import com.dortalor.tuanpin.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J45-J51 group-buy: browse, activity page, goods detail, history, order commit, order list, order detail. */
@RunWith(RobolectricTestRunner::class)
class HeyGroupTest {

    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    @Before
    fun backend() = TestBackend.attach(app)

    private fun RecyclerView.laidOut() = apply { measure(0, 0); layout(0, 0, 1080, 4000) }

    @Test
    fun groupTabListsGroupBuysAndOpensTheActivityPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RecyclerView>(R.id.rv_home_navigation).laidOut()
            .findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val list = main.findViewById<RecyclerView>(R.id.rv_group)
        // the propagandist icon comes as a header above the two group-buys
        TestBackend.idleUntil { list.adapter!!.itemCount == 3 }
        assertEquals(1, TestBackend.requests("GET", "/user/common/hey-group-propagandist-icon").size)
        list.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(HeyGroupActActivity::class.java.name, next.component!!.className)
        assertEquals("601", next.getStringExtra("id"))
    }

    @Test
    fun activityPageShowsTheActivityProgressAndLuckyUsers() {
        val intent = Intent(app, HeyGroupActActivity::class.java).putExtra("id", "601")
        val page = Robolectric.buildActivity(HeyGroupActActivity::class.java, intent).setup().get()
        TestBackend.idleUntil { page.findViewById<TextView>(R.id.tv_joinNum).text.isNotEmpty() }
        TestBackend.idleUntil { page.findViewById<TextView>(R.id.tv_group_name).text.isNotEmpty() }
        assertEquals("五人团 电饭煲", page.findViewById<TextView>(R.id.tv_group_name).text.toString())
        assertEquals("已有 3 人参团，还差 2 人", page.findViewById<TextView>(R.id.tv_joinNum).text.toString())
        assertEquals(1, TestBackend.requests("GET", "/activities/api/hey-group-act-record/luck-guy/601").size)
    }
}
