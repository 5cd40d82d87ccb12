/*
 * Gives every test a known server state and clears process-wide state that earlier tests left
 * behind. attach, called from @Before, registers the screen tracker, unregisters leftover EventBus
 * subscribers, and empties ActivityStack's callback lists and FileProvider's cache. It also
 * reloads the default data, empties the request journal and writes the server's address into
 * config.properties. Tests then open screens with next, wait with idleUntil, read what was sent
 * with requests, and call closeScreens from @After.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import form.ActivityStack
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.io.File

/**
 * The backend stand-in for tests and the start: one server for the JVM (ApiUrls reads its host
 * once), its address written as key_base_url into the config.properties that EnvConfig reads.
 */
object TestBackend {

    /**
     * Started on first use and kept for the whole JVM. Every test reuses this one server and
     * resets only its data and journal.
     */
    val server: StubServer by lazy { StubServer().start() }

    /** The screens created since attach: a screen left open gets layout passes in later tests. */
    private val screens = mutableListOf<Activity>()
    /**
     * Keeps screens in creation order and drops each one once it is destroyed.
     */
    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, state: Bundle?) { screens.add(activity) }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) { screens.remove(activity) }
    }

    /** Destroys the screens the test left open (call it from @After). */
    fun closeScreens() {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Closes the newest screen first, the reverse of the order they opened in. Each step runs
        // inside runCatching, so a screen that is already paused, stopped or destroyed does not
        // keep the others from closing.
        screens.reversed().forEach {
            runCatching { instrumentation.callActivityOnPause(it) }
            runCatching { instrumentation.callActivityOnStop(it) }
            runCatching { instrumentation.callActivityOnDestroy(it) }
            // Removing the decor view takes the window out of the window manager, which stops
            // later layout passes on it.
            runCatching { it.windowManager.removeViewImmediate(it.window.decorView) }
        }
        screens.clear()
    }

    /**
     * Points the app at the stand-in, with the shipped data and an empty journal; drops the
     * EventBus subscribers earlier tests left (their activities are never destroyed) and the
     * FileProvider folders they cached.
     */
    fun attach(context: Context) {
        // Screens listed before this test started are forgotten here, not closed.
        screens.clear()
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(tracker)
        val bus = EventBus.getDefault()
        // The subscriber map is private, so it is read by reflection. Its keys are copied into a
        // list first, because unregister removes entries from that same map while it is being
        // walked.
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (subscribers.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
        // Both ActivityStack lists are private and are emptied in place through reflection.
        for (name in listOf("lifecycleCallbacks", "activityCallbacks")) {
            val callbacks = ActivityStack::class.java.getDeclaredField(name).apply { isAccessible = true }
            (callbacks.get(ActivityStack.getInstance()) as MutableList<*>).clear()
        }
        // FileProvider keeps each authority's folders for the JVM, while each test has its own data folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The data is loaded before the journal is cleared, so requests sees only what this test
        // sends.
        server.load(StubServer.DEFAULT_DATA)
        server.clearJournal()
        // getExternalFilesDir can return null, which the !! below turns into an exception. mkdirs
        // creates the folder if it is missing.
        val dir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            context.getExternalFilesDir(Environment.DIRECTORY_DCIM)
        } else {
            context.cacheDir
        }
        dir!!.mkdirs()
        File(dir, "config.properties").writeText("key_base_url=${server.baseUrl()}\n")
        // MainApplication sets up its SDKs before its onCreate returns; screens come after that, as
        // they do after the splash screen. Registering the network callback is its last step.
        // Only waited for: running the main looper here would run work that earlier tests left.
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        val end = System.currentTimeMillis() + 10_000
        // Polls every 10 ms for up to 10 s. If no callback appears by then it returns anyway, and
        // nothing fails here.
        while (connectivity.networkCallbacks.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    fun idleUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        // The condition is checked only after a full pass of the looper, so a condition of true
        // gives exactly one pass. With the 10_000 ms default, at most about 500 sleeps of 20 ms
        // pass before check throws an IllegalStateException saying "timed out".
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            // The sleep lets answers from network threads be posted to the main looper before the
            // next pass.
            Thread.sleep(20)
        }
    }

    /** The screen the app started last, which must be of this class, created and resumed. */
    fun <T : Activity> next(clazz: Class<T>): T {
        // nextStartedActivity removes the intent from the queue, so the same start cannot be taken
        // twice. It returns null if nothing was started, and the !! then throws.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(clazz.name, intent.component!!.className)
        // Built from the started intent so its extras arrive. setup takes the activity through
        // create, start and resume.
        return Robolectric.buildActivity(clazz, intent).setup().get()
    }

    /** The requests the stand-in got for this method and path. */
    fun requests(method: String, path: String) =
        server.journal().filter { it.method() == method && it.path() == path }
}
