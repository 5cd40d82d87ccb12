/*
 * Gives each page hooks that run once its view exists, so a page can set up views and
 * subscriptions before it loads data. onResume and onPause report the page's visibility through
 * onVisibilityChanged for subclasses to override. The fragment is also the click listener:
 * setOnClickListener routes every given view to onClick and skips nulls, and the base onClick does
 * nothing.
 */
package com.dortalor.tuanpin.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import app.ui.host.ToastHost

/**
 * Fragment base for the app's pages: inflates getLayoutId(), then runs the page's hooks in order
 * (initView, the observer hooks, initData) once the view exists.
 */
abstract class AppFragment<A : AppActivity> : Fragment(), ToastHost, View.OnClickListener {

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initObservers()
        observeData()
        observeViewModel()
        initData()
    }

    /** Only the page shown in the pager is resumed: it is visible between onResume and onPause. */
    override fun onResume() {
        super.onResume()
        onVisibilityChanged(true)
    }

    override fun onPause() {
        super.onPause()
        onVisibilityChanged(false)
    }

    protected open fun onVisibilityChanged(visible: Boolean) {}
    protected open fun observeViewModel() {}

    protected open fun initView() {}
    protected open fun initObservers() {}
    protected open fun observeData() {}
    protected open fun initData() {}

    /**
     * requireView() throws before onCreateView has returned a view and after the view is
     * destroyed, so this lookup works only within the view's lifetime.
     */
    fun <V : View> findViewById(@IdRes id: Int): V = requireView().findViewById(id)

    fun setOnClickListener(vararg views: View?) {
        views.forEach { it?.setOnClickListener(this) }
    }

    override fun onClick(view: View?) {}

    /** The loading dialog is the attached activity's. */
    fun dismissLoadingDialog() {
        // Does nothing when the fragment is not attached or the host is not an A.
        getAttachActivity()?.dismissLoadingDialog()
    }

    /** The activity this page is attached to. */
    @Suppress("UNCHECKED_CAST")
    fun getAttachActivity(): A? = activity as? A
}
