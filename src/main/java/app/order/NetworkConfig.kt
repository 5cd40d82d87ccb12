/*
 * Toast style whose create builds a new short-duration platform Toast on each call, without
 * showing it.
 */
package app.order

import android.content.Context
import android.widget.Toast
import toast.ToastUtils

/**
 * The toast style given to ToastUtils.init: the platform's short toast.
 */
class NetworkConfig : ToastUtils.Style {
    override fun create(context: Context, text: CharSequence?): Toast =
        Toast.makeText(context, text, Toast.LENGTH_SHORT)
}
