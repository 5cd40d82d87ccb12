/*
 * Drives the version check that MainActivity makes when it is set up, using checkVersion answers
 * put on the StubServer. offerUpdate makes the answer offer version 2.0.0 at a URL on the same
 * server. It also creates a DownloadService and registers that service's binder with the shadow
 * application, so the app's bindService reaches that instance. The tests then follow the update
 * dialog to a finished or failed download, looking up the latest showing dialog by view id each
 * time.
 */
package com.dortalor.tuanpin

import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dortalor.tuanpin.service.DownloadService
import com.dortalor.tuanpin.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J3: the update check on start, the download through DownloadService, the install offer. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    @Before
    fun backend() = TestBackend.attach(app)

    /**
     * Returns null when no dialog was shown, when the latest one is hidden, or when it lacks the
     * view. A null therefore means "not on screen yet".
     */
    private fun latestText(id: Int) = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(id)

    /** Screens left open get layout passes in later tests. */
    @After
    fun close() = TestBackend.closeScreens()

    /** The check offers version 2.0.0 at that path, which the bound DownloadService fetches; MainActivity starts. */
    private fun offerUpdate(path: String, mandatory: Boolean) {
        // The answer's appUrl and the service's download_url point at the same path on this
        // server.
        val server = TestBackend.server
        server.put("POST /user/common/user/checkVersion", """{"code":"00000","msg":"ok","data":{"appVersion":"2.0.0",
            "isMandatoryUpdate":$mandatory,"appNote":"新版本","appUrl":"${server.baseUrl()}$path","appVersionNumber":99}}""")
        // The service gets the URL and the file name as intent extras before it is created.
        val intent = Intent(app, DownloadService::class.java)
            .putExtra("download_url", "${server.baseUrl()}$path").putExtra("download_name", "特鲸喜.apk")
        // The service is created here, and its binder is handed to bindService in the next line.
        val binder = Robolectric.buildService(DownloadService::class.java, intent).create().get().onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java), binder)
        // Setting up MainActivity sends the version check.
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @Test
    fun newerVersionIsDownloadedAndOfferedForInstall() {
        // This path is given an answer, so the download can succeed.
        TestBackend.server.put("GET /files/app.apk", "\"apk-bytes\"")
        offerUpdate("/files/app.apk", mandatory = false)
        TestBackend.idleUntil { latestText(R.id.tv_update_title) != null }
        assertEquals("2.0.0全新版本已上线", latestText(R.id.tv_update_title)!!.text.toString())
        // Exactly one version check is sent per start.
        assertEquals(1, TestBackend.requests("POST", "/user/common/user/checkVersion").size)

        latestText(R.id.tv_update_confirm)!!.performClick()
        // After the download, a message dialog offering the install takes over from the update
        // dialog.
        TestBackend.idleUntil { latestText(R.id.tv_message_message)?.text == "下载已完成，是否前往安装" }
        latestText(R.id.tv_message_confirm)!!.performClick()
        val install = shadowOf(app).nextStartedActivity
        // The install intent carries the package-archive MIME type and a URI ending in .apk.
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.data.toString().endsWith(".apk"))
    }

    @Test
    fun failedDownloadSaysSoInTheDialog() {
        // Nothing is put for this path in this test, and the download is expected to fail.
        offerUpdate("/files/none.apk", mandatory = true)
        TestBackend.idleUntil { latestText(R.id.tv_update_confirm) != null }
        latestText(R.id.tv_update_confirm)!!.performClick()
        TestBackend.idleUntil { latestText(R.id.tv_update_progress)?.text == "下载失败，请稍后重试" }
    }

    @Test
    fun noNewerVersionShowsNothing() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        TestBackend.idleUntil { TestBackend.requests("POST", "/user/common/user/checkVersion").isNotEmpty() }
        // One more pass of the main looper after the request was seen, so an answer that was
        // already posted is handled before the check.
        TestBackend.idleUntil { true }
        assertTrue(latestText(R.id.tv_update_title) == null)
    }
}
