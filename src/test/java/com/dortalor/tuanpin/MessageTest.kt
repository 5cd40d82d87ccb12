/*
 * Robolectric tests for the message centre, the complaint form and its history, the
 * customer-service QR dialog and the push receiver, run against TestBackend with a token and user
 * set in UserSession before each test. Most screens are reached as a user would reach them.
 * clickOnMine builds MainActivity, switches to the Mine tab through an EventBus event, clicks a
 * view and returns the intent that click started, which start() turns into a running activity.
 * Requests are checked afterwards from TestBackend's record, and asynchronous results are awaited
 * with idleUntil. The QR test also runs a local HTTP server for the image, stopped in a finally
 * block.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.session.UserSession
import com.dortalor.tuanpin.entity.SwitchIndexEvent
import com.dortalor.tuanpin.entity.UserEntity
import com.dortalor.tuanpin.receiver.TPJPushMessageReceiver
import com.dortalor.tuanpin.ui.activity.ComplainActivity
import com.dortalor.tuanpin.ui.activity.ComplainHistoryActivity
import com.dortalor.tuanpin.ui.activity.ImageCropActivity
import com.dortalor.tuanpin.ui.activity.ImageSelectActivity
import com.dortalor.tuanpin.ui.activity.MainActivity
import com.dortalor.tuanpin.ui.activity.MessageActivity
import com.dortalor.tuanpin.ui.adapter.MessageAdapter
import com.dortalor.tuanpin.ui.fragment.MineFragment
import com.hjq.bar.TitleBar
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/** J77 message centre, J78 complaint, J79 complaint history, J80 customer-service QR code, J89 push. */
@RunWith(RobolectricTestRunner::class)
class MessageTest {

    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    @Before
    fun backend() {
        TestBackend.attach(app)
        UserSession.token = "stub-token-0001"
        UserSession.user = UserEntity("stub-token-0001", "TP10001", "测试用户", "13800000000", null, "MAN", "1990-01-01",
            null, null, null, null, null)
    }

    @After
    fun close() = TestBackend.closeScreens()

    /**
     * The activity class comes from the intent's component name, and T only names the expected
     * type. If the intent targets another class, the unchecked cast fails as a ClassCastException
     * where the result is used.
     */
    private fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Clicks the Mine tab's view (MainActivity from its start, tab 3); the intent it started, if any. */
    private fun clickOnMine(id: Int): Intent? {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Posted after setup so the tab switch has a live MainActivity; idling the main looper
        // lets the fragment change complete before the view is looked up.
        EventBus.getDefault().post(SwitchIndexEvent(3))
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the switch left zero or several Mine fragments.
        main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
            .findViewById<View>(id).performClick()
        // Null when the click starts no activity, as for the service QR view.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * The !! fails the test when the clicked view starts nothing.
     */
    private fun <T : Activity> openFromMine(id: Int): T = start(clickOnMine(id)!!)

    @Test
    fun messageCentreOpensFromMine() {
        val screen = openFromMine<MessageActivity>(R.id.iv_msg)
        val list = screen.findViewById<RecyclerView>(R.id.rv_message)
        assertTrue(list.adapter is MessageAdapter)
        assertEquals(0, list.adapter!!.itemCount)
    }

    private fun fill(screen: Activity, reason: String, name: String, contact: String) {
        screen.findViewById<EditText>(R.id.et_reason).setText(reason)
        screen.findViewById<EditText>(R.id.et_name).setText(name)
        screen.findViewById<EditText>(R.id.et_contact).setText(contact)
    }

    @Test
    fun complaintWithAnImageIsSent() {
        val screen = openFromMine<ComplainActivity>(R.id.dtv_complain)
        fill(screen, "物流太慢", "张三", "13800000000")
        // The counter shows the reason's length out of 800 characters: 物流太慢 is 4 characters, hence
        // 4/800.
        assertEquals("4/800字", screen.findViewById<TextView>(R.id.tv_num_words).text.toString())
        // the device's media offers an image: picked, then cropped
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Written to MediaStore so the picker result can carry a real content URI.
        val image = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "proof.png"); put(MediaStore.Images.Media.MIME_TYPE, "image/png") })!!
        app.contentResolver.openOutputStream(image)!!.use { it.write(png.toByteArray()) }
        screen.findViewById<View>(R.id.iv_upload).performClick()
        val select = start<ImageSelectActivity>(shadowOf(app).nextStartedActivity)
        // Answers the picker request that ImageSelectActivity itself started, returning the image
        // URI as a gallery app would.
        shadowOf(select).receiveResult(shadowOf(select).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(image))
        val crop = start<ImageCropActivity>(shadowOf(app).nextStartedActivity)
        val cropAsked = shadowOf(crop).nextStartedActivityForResult.intent
        // The crop screen reads its output from its cache directory under the file name at the end
        // of KEY_OUTPUT, so the PNG is written there before the crop request is answered.
        File(crop.cacheDir, crop.intent.getStringExtra("KEY_OUTPUT")!!.substringAfterLast('/')).writeBytes(png.toByteArray())
        shadowOf(crop).receiveResult(cropAsked, Activity.RESULT_OK, null)
        screen.findViewById<View>(R.id.btn_commit).performClick()
        TestBackend.idleUntil { screen.isFinishing }
        assertEquals("反馈已提交", ShadowToast.getTextOfLatestToast())
        val body = JSONObject(TestBackend.requests("POST", "/user/api/user-feedback").single().body())
        assertEquals("物流太慢", body.getString("content"))
        assertEquals("张三", body.getString("realName"))
        assertEquals("13800000000", body.getString("contactWay"))
        // The suffix is jpg although the supplied bytes were PNG.
        assertEquals("jpg", body.getString("contentIconSuffix"))
        // The image is sent inline and must be non-blank and on a single line, with no line
        // breaks.
        assertTrue(body.getString("contentIcon").isNotBlank() && !body.getString("contentIcon").contains("\n"))
    }

    @Test
    fun complaintTextIsSentAsTyped() {
        val screen = openFromMine<ComplainActivity>(R.id.dtv_complain)
        // Quotes, a newline and a backslash must survive the JSON encoding unchanged.
        val reason = "标着\"防水\"\n路径 C:\\ 也进水"
        fill(screen, reason, "张三", "13800000000")
        screen.findViewById<View>(R.id.btn_commit).performClick()
        TestBackend.idleUntil { screen.isFinishing }
        assertEquals(reason, JSONObject(TestBackend.requests("POST", "/user/api/user-feedback").single().body()).getString("content"))
    }

    @Test
    fun complaintChecksItsFieldsInOrderAndKeepsTheFormOnError() {
        val screen = openFromMine<ComplainActivity>(R.id.dtv_complain)
        val commit = screen.findViewById<View>(R.id.btn_commit)
        // A reason of one space counts as empty; fields are checked in the order reason, name,
        // contact, and each failure toasts without sending anything.
        fill(screen, " ", "张三", "13800000000")
        commit.performClick()
        assertEquals("请填写反馈意见", ShadowToast.getTextOfLatestToast())
        fill(screen, "太慢", "", "13800000000")
        commit.performClick()
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast())
        fill(screen, "太慢", "张三", "")
        commit.performClick()
        assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast())
        assertTrue(TestBackend.requests("POST", "/user/api/user-feedback").isEmpty())
        // Once every field passes, the server answers with an error: its msg is toasted and the
        // screen stays open.
        TestBackend.server.put("POST /user/api/user-feedback", """{"code":"B0001","msg":"内容违规"}""")
        fill(screen, "太慢", "张三", "13800000000")
        commit.performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "内容违规" }
        assertFalse(screen.isFinishing)
        // With no image chosen, contentIcon is null or absent; JSONObject.isNull is true in both
        // cases.
        assertTrue(JSONObject(TestBackend.requests("POST", "/user/api/user-feedback").single().body()).isNull("contentIcon"))
    }

    @Test
    fun complaintHistoryShowsRepliesOnlyWhenAnswered() {
        val complain = openFromMine<ComplainActivity>(R.id.dtv_complain)
        // The history screen opens from the right view of the complaint form's title bar.
        complain.findViewById<TitleBar>(R.id.titleBar).rightView.performClick()
        val screen = start<ComplainHistoryActivity>(shadowOf(app).nextStartedActivity)
        val list = screen.findViewById<RecyclerView>(R.id.rv_complain)
        TestBackend.idleUntil { list.adapter!!.itemCount == 2 }
        // measure(0, 0) passes UNSPECIFIED specs; the layout pass then creates the view holders
        // for both rows.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals("物流有点慢", row(0).findViewById<TextView>(R.id.tv_complain_des).text.toString())
        // An answered complaint shows its reply with a prefix. Row 1 has no reply, so its reply
        // view is gone; row 0 has no image, so its image view is gone.
        assertEquals("平台回复：已催促仓库尽快发货。", row(0).findViewById<TextView>(R.id.tv_complain_reply).text.toString())
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.tv_complain_reply).visibility)
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.iv_complain_img).visibility)
    }

    /** A one-path HTTP server for the QR image, which the stand-in (JSON only) can't serve. */
    private fun imageServer(): HttpServer {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Port 0 lets the system choose a free loopback port, read back later from
        // images.address.port.
        return HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // Only /qr.png is served, and the length is declared up front so the body goes out in
            // one write.
            createContext("/qr.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { out -> out.write(png) } }
            start()
        }
    }

    /**
     * Picks the latest dialog that is still showing and contains the QR image view, skipping any
     * other dialogs.
     */
    private fun qrDialog() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.iv_qrCode) != null }

    @Test
    fun serviceQrCodeShowsAndSavesToTheAlbum() {
        val images = imageServer()
        try {
            // The endpoint returns the local server's URL, so the app downloads real image bytes.
            TestBackend.server.put("GET /user/common/cs-qr-code",
                """{"code":"00000","msg":"操作成功","data":"http://127.0.0.1:${images.address.port}/qr.png"}""")
            // The service click opens a dialog, not an activity.
            assertNull(clickOnMine(R.id.dtv_service))
            TestBackend.idleUntil { qrDialog() != null }
            val dialog = qrDialog()!!
            assertEquals("扫微信二维码添加客服", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
            assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_qrCode).visibility)
            // Confirming closes the dialog at once, and saving goes on afterwards until the
            // success toast appears.
            dialog.findViewById<View>(R.id.tv_confirm).performClick()
            assertFalse(dialog.isShowing)
            TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "下载成功" }
        } finally {
            // Runs even when an assertion fails, so the server is always stopped.
            images.stop(0)
        }
    }

    @Test
    fun serviceQrCodeFailureToastsAndShowsNoDialog() {
        // A non-success code: the screen shows its own fixed message instead of the server's msg.
        TestBackend.server.put("GET /user/common/cs-qr-code", """{"code":"B0001","msg":"无客服","data":null}""")
        clickOnMine(R.id.dtv_service)
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "客服繁忙，请稍后重试" }
        assertNull(qrDialog())
    }

    @Test
    fun pushMessageIsIgnored() {
        // JPush delivers nothing by itself; a message handed to the app's receiver starts nothing.
        TPJPushMessageReceiver().onReceive(app, Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").putExtra("message", "新订单"))
        shadowOf(Looper.getMainLooper()).idle()
        // Neither an activity nor a notification results from the message.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.isEmpty())
    }
}
