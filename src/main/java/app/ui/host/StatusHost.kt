/*
 * Default status methods that forward to the screen's StatusLayout, so implementers only supply
 * getStatusLayout.
 */
package app.ui.host

import com.dortalor.tuanpin.ui.widget.StatusLayout

/**
 * Screens with a StatusLayout: it shows the content, or a loading, empty or error state over it.
 */
interface StatusHost {

    fun getStatusLayout(): StatusLayout

    fun showLoading() = getStatusLayout().showLoading()

    /**
     * hideLoading, showContent and showComplete all end in the same showContent call.
     */
    fun hideLoading() = getStatusLayout().showContent()

    fun showContent() = getStatusLayout().showContent()

    fun showComplete() = getStatusLayout().showContent()

    fun showEmpty() = getStatusLayout().showEmpty()

    fun showError(listener: StatusLayout.OnRetryClickListener? = null) = getStatusLayout().showError(listener)

    /**
     * Same call as showError; the listener may be null.
     */
    fun showNetworkError(listener: StatusLayout.OnRetryClickListener?) = getStatusLayout().showError(listener)
}
