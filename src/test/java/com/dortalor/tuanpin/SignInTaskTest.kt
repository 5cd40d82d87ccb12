/*
 * Drives the daily sign-in screen, the task centre and a task's detail screen in Robolectric
 * against the StubServer that TestBackend attaches before each test. Each test opens a screen by
 * starting it and then building the started intent with next. It then waits with idleUntil until a
 * view's text or the request journal shows that the server's answer was handled. Last, it checks
 * texts, dialogs, and the bodies and counts of the journal's requests. attach empties the journal,
 * so every count covers only the current test.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.session.UserSession
import com.dortalor.tuanpin.ui.activity.MainActivity
import com.dortalor.tuanpin.ui.activity.ScoreTaskActivity
import com.dortalor.tuanpin.ui.activity.ScoreTaskListActivity
import com.dortalor.tuanpin.ui.activity.SignInActivity
import com.dortalor.tuanpin.ui.fragment.HomeFragment
import com.dortalor.tuanpin.ui.fragment.ScoreTaskFragment
import com.dortalor.tuanpin.TestBackend.next
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J11 daily sign-in, J64 task centre, J65 task detail. */
@RunWith(RobolectricTestRunner::class)
class SignInTaskTest {

    /**
     * A getter, not a stored value, so each use fetches the application of the test that is
     * running now.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()
    /**
     * A bare Activity that serves only as the context the start helpers launch from. It is lazy,
     * so it is built inside the test, after attach.
     */
    private val caller by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun backend() {
        TestBackend.attach(app)
        UserSession.token = "stub-token-0001"
    }

    @After
    fun close() = TestBackend.closeScreens()

    /**
     * Throws a NullPointerException if the screen has no view with this id.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun RecyclerView.row(position: Int, id: Int): View {
        // RecyclerView creates view holders only in a layout pass, so the list is measured at
        // exactly 1080 by 1920 and then laid out. A row beyond what fits has no holder, and the !!
        // below throws.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /** From the Home tab's sign-in button. */
    private fun signIn(): SignInActivity {
        // HomeFragment must be the one and only such fragment attached, or single throws.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            .requireView().findViewById<View>(R.id.dtv_signIn).performClick()
        // Fails unless the click started SignInActivity, which is then built from that intent and
        // taken to resumed.
        return next(SignInActivity::class.java)
    }

    @Test
    fun signInShowsTheRewardAndReloadsTheCalendar() {
        val screen = signIn()
        // Waiting for the reward text proves that the first history answer from the default data
        // was bound before the date and the click are checked.
        TestBackend.idleUntil { screen.text(R.id.tv_sucPoint) == "立即签到获得10积分" }
        assertEquals("2024年6月", screen.text(R.id.tv_date))
        screen.findViewById<View>(R.id.iv_signIn).performClick()
        // The history is requested when the screen opens and again after the sign-in POST, so a
        // count of 2 means the reload after the click has happened.
        TestBackend.idleUntil { TestBackend.requests("GET", "/user/api/user-sign-in/history").size == 2 }
        assertEquals(1, TestBackend.requests("POST", "/user/api/user-sign-in/click").size)
        assertEquals("获得奖励：10积分",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_score2).text.toString())
    }

    @Test
    fun signingTwiceInADayIsRefused() {
        // For this test only, replaces the history answer with one that says today is already
        // signed.
        TestBackend.server.put("GET /user/api/user-sign-in/history",
            """{"code":"00000","msg":"","data":{"consecutiveCount":"3","sucPoint":"10","isSignInToday":true,"today":"2024-06-03","signInHistory":["2024-06-03"]}}""")
        val screen = signIn()
        // Waits until this answer is shown, so the click below meets the signed-in-today state.
        TestBackend.idleUntil { screen.text(R.id.tv_consecutiveCount) == "已连续签到3天" }
        screen.findViewById<View>(R.id.iv_signIn).performClick()
        // One pass of the main looper runs what the click queued. No sign-in POST may reach the
        // server after it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(TestBackend.requests("POST", "/user/api/user-sign-in/click").isEmpty())
    }

    @Test
    fun taskCentreClaimsATask() {
        ScoreTaskActivity.start(caller)
        val screen = next(ScoreTaskActivity::class.java)
        TestBackend.idleUntil { screen.text(R.id.tv_task_get) == "已领取任务：2" }
        assertEquals("80", screen.text(R.id.tv_cumulativeEarnings))
        // The first ScoreTaskFragment is the page whose list must show the two unclaimed tasks of
        // the default data.
        val unclaimed = screen.supportFragmentManager.fragments.filterIsInstance<ScoreTaskFragment>().first().requireView()
        val list = unclaimed.findViewById<RecyclerView>(R.id.rv_task)
        TestBackend.idleUntil { list.adapter!!.itemCount == 2 }
        // the pager also loads the neighbouring page, so the order of the two requests varies
        assertTrue(TestBackend.requests("POST", "/user/api/user-task/taskList").any { it.body() == """{"pointTaskStatusEnum":"UNCLAIMED"}""" })
        // Row 0 is an unclaimed task, so its button offers to claim it.
        assertEquals("领取任务", (list.row(0, R.id.btnStatus) as TextView).text.toString())

        list.row(0, R.id.btnStatus).performClick()
        // The claim asks for confirmation in a dialog, and its OK button sends receiveTask.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        // The counts are fetched again after a claim, so a second taskListCount GET marks that the
        // claim was answered.
        TestBackend.idleUntil { TestBackend.requests("GET", "/user/api/user-task/taskListCount").size == 2 }
        assertEquals("""{"ptId":"1","taskPoint":"50","taskTotalAmount":"5"}""", TestBackend.requests("POST", "/user/api/user-task/receiveTask").single().body())

        // a task under way opens its detail
        list.row(1, R.id.btnStatus).isEnabled = true
        list.row(1, R.id.btnStatus).performClick()
        // nextStartedActivity takes the intent off the queue, so each start can be read only once.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ScoreTaskListActivity::class.java.name, intent.component!!.className)
        // The detail screen is asked for with the task's id as KEY_ID.
        assertEquals("12", intent.getStringExtra("KEY_ID"))
    }

    @Test
    fun taskDetailShowsTodaysProgress() {
        // The title and the id are passed in, and the id must then appear in the detail request's
        // path.
        ScoreTaskListActivity.start(caller, "5元任务包", "12")
        val screen = next(ScoreTaskListActivity::class.java)
        // Uses startsWith because the progress text may go on after the counts.
        TestBackend.idleUntil { screen.text(R.id.tv_schedule).startsWith("今日任务进度：2/3") }
        assertEquals(1, TestBackend.requests("GET", "/user/api/user-task/taskDetailList/12").size)
    }
}
