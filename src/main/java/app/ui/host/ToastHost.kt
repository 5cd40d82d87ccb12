/*
 * Default toast methods for screens; showToast and showToastRes only alias the two toast
 * overloads.
 */
package app.ui.host

import androidx.annotation.StringRes
import toast.ToastUtils

/**
 * Screens that show short messages; every call goes to ToastUtils.
 */
interface ToastHost {

    fun toast(text: CharSequence?) = ToastUtils.show(text)

    fun toast(@StringRes id: Int) = ToastUtils.show(id)

    fun showToast(text: CharSequence?) = toast(text)

    fun showToastRes(@StringRes id: Int) = toast(id)
}
