/*
 * Robolectric tests for the blind box list and detail, the draw records and the chain address, run
 * against TestBackend. Screens come from next(), which here is TestBackend's and whose result is
 * used directly as the screen. Each test checks requests sent, text shown, or the screen or link
 * the next tap starts.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.session.ApiUrls
import app.session.UserSession
import com.dortalor.tuanpin.ui.activity.BlindBoxActivity
import com.dortalor.tuanpin.ui.activity.BlindBoxDetailActivity
import com.dortalor.tuanpin.ui.activity.BlindBoxRecordActivity
import com.dortalor.tuanpin.ui.activity.ChainAddressEditActivity
import com.dortalor.tuanpin.TestBackend.next
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J66 blind boxes and their detail, J67 draw records and the blockchain address. */
@RunWith(RobolectricTestRunner::class)
class BlindBoxTest {

    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()
    private val caller by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun backend() {
        TestBackend.attach(app)
        UserSession.token = "stub-token-0001"
    }

    @After
    fun close() = TestBackend.closeScreens()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun boxesAndADetail() {
        BlindBoxActivity.start(caller)
        val screen = next(BlindBoxActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rv_blindBox)
        // Waits for one GET of the box list and two rows; row 1 is then the second box, whose
        // detail is checked.
        TestBackend.idleUntil { TestBackend.requests("GET", "/goods/api/blinds").size == 1 && list.adapter!!.itemCount == 2 }
        // A layout pass binds the rows so the view holder at position 1 exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = next(BlindBoxDetailActivity::class.java)
        assertEquals("零食盲盒", detail.text(R.id.tv_blindBox_name))
        assertEquals("随机获得一份零食", detail.text(R.id.tv_remind))
    }

    @Test
    fun recordsAndTheChainAddressChangedWithThePaymentPassword() {
        BlindBoxRecordActivity.start(caller)
        val screen = next(BlindBoxRecordActivity::class.java)
        // The button switches to its modify label once a chain address has loaded.
        TestBackend.idleUntil { screen.text(R.id.btn_commit) == "修改" }
        assertEquals("0x0000000000000000000000000000000000000001", screen.text(R.id.et_chain))
        // A loaded address is shown read-only: the field is not focusable.
        assertFalse(screen.findViewById<EditText>(R.id.et_chain).isFocusable)
        TestBackend.idleUntil { screen.findViewById<RecyclerView>(R.id.rv_blindBox).adapter!!.itemCount == 2 }
        // Records are loaded as page 1 of size 15.
        assertEquals("page=1&size=15", TestBackend.requests("GET", "/goods/api/blind-order-record/page").single().query())

        screen.findViewById<View>(R.id.btn_commit).performClick()
        val edit = next(ChainAddressEditActivity::class.java)
        edit.findViewById<EditText>(R.id.et_chain).setText("0xabc")
        edit.findViewById<View>(R.id.btn_commit).performClick()
        // Saving asks for the payment password in a dialog; its confirm posts the password with
        // the new address and closes the editor with RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_input).setText("123456")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        TestBackend.idleUntil { edit.isFinishing }
        assertEquals("""{"paidPwd":"123456","dobbyBlockChainAddress":"0xabc"}""",
            TestBackend.requests("POST", "/user/api/dobby-blockchain-address/edit").single().body())
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
    }

    @Test
    fun withoutAnAddressTheButtonGoesToTheChainApp() {
        // An empty address in the reply switches the button to its go-now label, and the tap
        // starts an intent whose data is ApiUrls.chainAppUrl.
        TestBackend.server.put("GET /user/api/dobby-blockchain-address", """{"code":"00000","msg":"","data":""}""")
        BlindBoxRecordActivity.start(caller)
        val screen = next(BlindBoxRecordActivity::class.java)
        TestBackend.idleUntil { screen.text(R.id.btn_commit) == "立即前往" }
        screen.findViewById<View>(R.id.btn_commit).performClick()
        assertEquals(ApiUrls.chainAppUrl, shadowOf(app).nextStartedActivity.dataString)
    }
}
