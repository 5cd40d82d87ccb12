/*
 * Base activity that sets the layout and then calls fixed, empty init hooks that subclasses
 * override. onCreate runs handleDuplicateLaunch first, then initActivity, which sets the layout
 * and runs each hook once in the listed order. The activity is also the click listener for views
 * passed to setOnClickListener, and it owns a main-thread Handler whose pending posts are cleared
 * in onDestroy.
 */
package com.dortalor.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

/**
 * Activity base: sets the layout from getLayoutId(), then runs the screen's hooks in order
 * (initWindow, the view hooks, the observer and listener hooks, initData, bindObservers).
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener, ActivityAction {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleDuplicateLaunch()
        initActivity()
    }

    protected open fun initActivity() {
        initLayout()
        initWindow()
        initView()
        initViews()
        initListeners()
        initListener()
        initObservers()
        initObserver()
        observeViewModel()
        initEvent()
        initData()
        bindObservers()
    }

    protected open fun initLayout() {
        // Zero or a negative id skips setContentView and leaves the subclass to set its content
        // itself.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId())
        }
    }

    /** Called before the layout is set; a screen started twice may finish itself here. */
    protected open fun handleDuplicateLaunch() {}

    protected open fun initWindow() {}

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected open fun initView() {}
    protected open fun initViews() {}
    protected open fun initListeners() {}
    protected open fun initListener() {}
    protected open fun initObservers() {}
    protected open fun initObserver() {}
    protected open fun observeViewModel() {}
    protected open fun initEvent() {}
    protected open fun initData() {}
    /** Runs after initData, so observers may use what initData read from the intent. */
    protected open fun bindObservers() {}

    /** The root view of the layout set by getLayoutId(). */
    fun getRootLayout(): ViewGroup? =
        findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)?.getChildAt(0) as? ViewGroup

    /**
     * Null when the extra is missing or is not a Class.
     */
    fun getIntentClass(name: String): Class<*>? = intent?.getSerializableExtra(name) as? Class<*>

    fun setOnClickListener(vararg views: View?) {
        // Null entries are skipped; every view reports to this activity's onClick.
        views.forEach { it?.setOnClickListener(this) }
    }

    override fun onClick(view: View?) {}

    /**
     * Returns false if the runnable could not be queued; onDestroy removes any post still waiting.
     */
    fun postDelayed(runnable: Runnable, delayMillis: Long) = handler.postDelayed(runnable, delayMillis)

    fun hideKeyboard(view: View?) {
        if (view == null) return
        val manager = getSystemService(InputMethodManager::class.java) ?: return
        // Flag 0 hides the keyboard however it was opened.
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onDestroy() {
        // Drops runnables from postDelayed so none of them run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
