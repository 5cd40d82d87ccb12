/*
 * Toast filter whose intercept returns true exactly when the text is null, empty or whitespace
 * only.
 */
package app.order

import toast.ToastUtils

/**
 * The toast interceptor given to ToastUtils.setConfig: a null or blank text is not shown.
 */
class HttpClientConfig : ToastUtils.Interceptor {
    override fun intercept(text: CharSequence?): Boolean = text.isNullOrBlank()
}
