/*
 * Global toast entry point: init stores the Application and a Style that builds each Toast, an
 * optional Interceptor may drop texts, and show builds and shows or posts. Style, Interceptor and
 * debug flag are shared by every caller.
 */
package toast

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Shows texts as android.widget.Toast. A call from a thread without a Looper is posted to the main
 * thread; a thread with a Looper (the main thread, or CrashHandler's exit thread) shows it at once.
 * init must run before the first toast.
 */
object ToastUtils {

    /** Makes the Toast for a text. */
    fun interface Style {
        fun create(context: Context, text: CharSequence?): Toast
    }

    /** Sees each text before it is shown; true drops it. */
    fun interface Interceptor {
        fun intercept(text: CharSequence?): Boolean
    }

    /**
     * A show before init fails with UninitializedPropertyAccessException rather than dropping the
     * text.
     */
    private lateinit var application: Application
    private lateinit var style: Style
    private var interceptor: Interceptor? = null
    private var debugMode = false
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun init(application: Application, style: Style) {
        this.application = application
        this.style = style
    }

    /** In debug mode each text shown is also written to Logger. */
    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    fun setConfig(interceptor: Interceptor) {
        this.interceptor = interceptor
    }

    fun show(@StringRes id: Int) {
        show(application.getText(id))
    }

    fun show(text: CharSequence?) {
        // A null interceptor lets every text through; only an explicit true drops it.
        if (interceptor?.intercept(text) == true) return
        // A null text is logged as "null", since Tagged turns a null message into that string.
        if (debugMode) Logger.tag("ToastUtils").debug(text?.toString())
        val task = Runnable { style.create(application, text).show() }
        // Checking myLooper rather than the main looper means any thread with its own Looper shows
        // the toast on itself.
        if (Looper.myLooper() == null) mainHandler.post(task) else task.run()
    }
}
