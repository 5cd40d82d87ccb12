/*
 * Runs the app's launch path once and reports what it shows instead of asserting anything. It
 * attaches TestBackend, prints the server's address, and starts SplashActivity from the launcher
 * intent. It then prints every visible text of that screen and of any showing dialog, saving each
 * one as a PNG. NATIVE graphics mode makes drawing produce real pixels. When the start.agree
 * property is true, it also clicks agree and shows the screen the splash starts next.
 */
package com.dortalor.tuanpin

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dortalor.tuanpin.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start (README): the backend stand-in starts, the app is pointed at it, the launcher intent
 * starts SplashActivity in Robolectric, and the texts of the screen it shows are printed, with a
 * PNG under target/. With -Dstart.agree=true the privacy dialog is agreed to and the next screen
 * is printed too.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        TestBackend.attach(app)
        println("backend stand-in: ${TestBackend.server.baseUrl()}")
        // Throws if the manifest gives the package no launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        // A condition that is already true makes this exactly one pass of the main looper.
        TestBackend.idleUntil { true }
        show(splash, "start")
        if (System.getProperty("start.agree") == "true") {
            ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_agree)?.performClick()
            // Ends quietly if agreeing started no screen.
            val next: Intent = shadowOf(app).nextStartedActivity ?: return
            val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            // Keeps running the main looper for about two seconds of wall time so that network
            // answers get bound. This stays under idleUntil's default limit of ten seconds, so it
            // never times out.
            val settled = System.currentTimeMillis() + 2_000
            TestBackend.idleUntil { System.currentTimeMillis() > settled }
            show(main, "main")
        }
    }

    private fun show(activity: Activity, name: String) {
        println("== screen: ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("  $it") }
        save(activity.window.decorView, name)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("== dialog over it")
            texts(dialog.window!!.decorView).forEach { println("  $it") }
            save(dialog.window!!.decorView, "$name-dialog")
        }
    }

    /**
     * Walks the view tree depth first. An invisible or gone view hides its whole subtree, and
     * blank texts are dropped. TextView subclasses such as buttons and edit fields count as text.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun save(view: View, name: String) {
        // A view that was never laid out has zero size, and Bitmap.createBitmap rejects a zero
        // width or height.
        if (view.width <= 0 || view.height <= 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist
        // for the stream to open.
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (saved ${file.path})")
    }
}
