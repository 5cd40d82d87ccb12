/*
 * Drives the search flow under Robolectric. Each test reaches SearchActivity by clicking Home's
 * search box in MainActivity, then types a keyword or taps a history tag. It then checks the GET
 * requests that TestBackend recorded and the history kept in UserSession. The backend is attached
 * before every test and its screens are closed after, so requests and screens from one test never
 * carry into the next.
 */
package com.dortalor.tuanpin

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.session.UserSession
import com.dortalor.tuanpin.ui.activity.MainActivity
import com.dortalor.tuanpin.ui.activity.SearchActivity
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder

/** J10 search from Home's search box. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * A getter rather than a stored value, so every access asks ApplicationProvider for the
     * application of the test now running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()
    /**
     * The search endpoint; the GET requests recorded for this path stand for the searches that
     * were actually sent.
     */
    private val path = "/activities/common/secKill-goods/search"

    @Before
    fun backend() = TestBackend.attach(app)

    /**
     * Going through Home instead of building SearchActivity directly also proves that the search
     * box starts SearchActivity; the captured intent is then used to build and set up that screen.
     */
    private fun openSearch(): SearchActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_search).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    /**
     * Decoding turns the percent-encoded query back into text, so a search for the first keyword
     * reads "goodsName=保温杯"; the list is empty when no search was sent.
     */
    private fun sentNames() = TestBackend.requests("GET", path).map { URLDecoder.decode(it.query(), "UTF-8") }

    /** Screens left open get layout passes in later tests. */
    @After
    fun close() = TestBackend.closeScreens()

    @Test
    fun searchListsTheResultsAndKeepsTheKeyword() {
        val search = openSearch()
        search.findViewById<EditText>(R.id.et_search).setText("保温杯")
        search.findViewById<View>(R.id.tv_search).performClick()
        // Waiting on the adapter's row count, not on the request, means the response has been
        // bound to the list before the assertions run.
        TestBackend.idleUntil { search.findViewById<RecyclerView>(R.id.rv_result)?.adapter?.itemCount == 2 }
        assertEquals(listOf("goodsName=保温杯"), sentNames())
        assertEquals(listOf("保温杯"), UserSession.getSearchHistory())
    }

    @Test
    fun historyTagSearchesAgainAndComesFirst() {
        // History is seeded before the screen opens, and the two tags are counted straight after
        // setup.
        UserSession.setSearchHistory(listOf("保温杯", "毛巾"))
        val search = openSearch()
        val history = search.findViewById<TagFlowLayout>(R.id.tag_history)
        assertEquals(2, history.childCount)
        assertEquals(13, search.findViewById<TagFlowLayout>(R.id.tag_discover).childCount)
        // Child 1 is the second tag, so tapping it must fill the box, send a search and move that
        // keyword to the front: history goes from [保温杯, 毛巾] to [毛巾, 保温杯].
        history.getChildAt(1).performClick()
        TestBackend.idleUntil { sentNames().isNotEmpty() }
        assertEquals(listOf("goodsName=毛巾"), sentNames())
        assertEquals("毛巾", search.findViewById<TextView>(R.id.et_search).text.toString())
        assertEquals(listOf("毛巾", "保温杯"), UserSession.getSearchHistory())
    }

    @Test
    fun emptyQueryIsRefused() {
        val search = openSearch()
        // Text of spaces only must be treated as empty, so the screen has to trim before checking.
        search.findViewById<EditText>(R.id.et_search).setText("  ")
        search.findViewById<View>(R.id.tv_search).performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())
        // A refused query leaves no recorded request at all.
        assertTrue(sentNames().isEmpty())
    }
}
