/*
 * Robolectric tests, run under a plain Application rather than the app's own class, that pin down
 * what the shared helpers are expected to do: the process-name lookup, the activity stack, toasts,
 * the form validator's submit button, dp conversion and the fast-click check. Activities come from
 * buildActivity(...).setup(), which takes each one through create, start and resume. Helpers that
 * need setting up are set up inside the test that uses them.
 */
package form

import android.app.Activity
import android.app.Application
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import app.order.HttpClientConfig
import app.order.NetworkConfig
import app.util.ConnectivityUtil
import app.util.DensityUtil
import app.util2.AppInstallChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import toast.ToastUtils

/** The shared helpers MainApplication and the screens rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun processNameIsThePackageName() {
        // The app's main process carries the package name, so the lookup is expected to return
        // exactly that.
        assertEquals("com.dortalor.tuanpin", AppInstallChecker.getProcessName(app))
    }

    @Test
    fun activityStackTracksTopAndFinishesAllButOne() {
        val stack = ActivityStack.getInstance()
        stack.init(app)
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The second activity was resumed last, so it is expected on top and the app counts as in
        // the foreground.
        assertSame(second, stack.topActivity)
        assertTrue(stack.isForeground)
        assertTrue(ConnectivityUtil.isNetworkAvailable())
        stack.finishAllActivities()
        assertTrue(first.isFinishing && second.isFinishing)
    }

    @Test
    fun toastShowsTextAndSkipsBlank() {
        ToastUtils.init(app, NetworkConfig())
        ToastUtils.setConfig(HttpClientConfig())
        ToastUtils.show("hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        // Clears the recorded toasts, so the null check below sees only what the blank call did.
        ShadowToast.reset()
        ToastUtils.show(" ")
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun formValidatorEnablesSubmitWhenAllFilled() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val phone = EditText(activity)
        val code = EditText(activity)
        val submit = Button(activity)
        FormValidator.with(activity).addView(phone).addView(code).setSubmitButton(submit).build()
        // Both fields are still empty after build, so submit starts disabled and is expected to
        // turn on only once every added field has text.
        assertFalse(submit.isEnabled)
        phone.setText("13812345678")
        assertFalse(submit.isEnabled)
        code.setText("1234")
        assertTrue(submit.isEnabled)
    }

    @Test
    fun densityAndFastClick() {
        val density = app.resources.displayMetrics.density
        // The result is expected to be rounded: at density 1.5, 10 dp gives 15 px, and at 1.0 it
        // gives 10.
        assertEquals(Math.round(10 * density), DensityUtil.dp2px(app, 10f))
        // In two back-to-back calls, the first is expected not to count as fast and the immediate
        // second to count.
        assertFalse(ConnectivityUtil.isFastClick())
        assertTrue(ConnectivityUtil.isFastClick())
    }
}
