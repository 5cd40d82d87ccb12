/*
 * Dialog and builder pair: the builder stores the content and window settings, create applies them
 * to a new BaseDialog, and show or getDialog create it on demand. Animation, cancelable and
 * outside-touch settings also reach a dialog that already exists, while gravity, size and dim only
 * take effect at the next create. Builders pass their own type as B, so each setter returns the
 * concrete builder for chaining.
 */
package com.dortalor.base

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialog

/**
 * Dialog whose content, animation and window settings come from a [Builder]. The builder keeps
 * its settings until create() builds the dialog once; show() creates it on first use.
 */
open class BaseDialog(context: Context) : AppCompatDialog(context) {

    @Suppress("UNCHECKED_CAST")
    open class Builder<B>(context: Context?) {

        /**
         * The context must not be null; a null context throws on construction.
         */
        private val builderContext: Context = context!!
        private var dialog: BaseDialog? = null
        private var contentView: View? = null
        @StyleRes
        private var animStyle = 0
        private var gravity = Gravity.CENTER
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        /**
         * Defaults kept when the content view has no layout params; setContentView overwrites both
         * from them.
         */
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var cancelable = true
        private var canceledOnTouchOutside = true
        private var backgroundDimEnabled = true
        /**
         * Dim level for FLAG_DIM_BEHIND, from 0 for no dimming to 1 for fully dark.
         */
        private var backgroundDimAmount = 0.5f

        val context: Context get() = builderContext

        /** The activity the context belongs to, or null. */
        val activity: Activity?
            get() {
                var ctx: Context? = builderContext
                // Activity is itself a ContextWrapper, so it is matched before unwrapping; an
                // Application context walks to the end and yields null.
                while (ctx is ContextWrapper) {
                    if (ctx is Activity) return ctx
                    ctx = ctx.baseContext
                }
                return null
            }

        /**
         * Passes the inflated, unattached root on to the View overload, so width and height come
         * from the XML root.
         */
        fun setContentView(@LayoutRes id: Int): B =
            setContentView(LayoutInflater.from(builderContext).inflate(id, FrameLayoutHolder(builderContext), false))

        fun setContentView(view: View): B {
            contentView = view
            val params = view.layoutParams
            // A view built in code may have no params; then the earlier width and height stay.
            if (params != null) {
                width = params.width
                height = params.height
            }
            return this as B
        }

        fun setAnimStyle(@StyleRes id: Int): B {
            animStyle = id
            // Also changes the window of a dialog that already exists.
            dialog?.window?.setWindowAnimations(id)
            return this as B
        }

        fun setGravity(gravity: Int): B {
            this.gravity = gravity
            return this as B
        }

        fun setWidth(width: Int): B {
            // Only stored; a dialog that already exists keeps its width until create runs again.
            this.width = width
            return this as B
        }

        open fun setCancelable(cancelable: Boolean): B {
            this.cancelable = cancelable
            dialog?.setCancelable(cancelable)
            return this as B
        }

        fun setCanceledOnTouchOutside(cancel: Boolean): B {
            canceledOnTouchOutside = cancel
            dialog?.setCanceledOnTouchOutside(cancel)
            return this as B
        }

        fun setBackgroundDimEnabled(enabled: Boolean): B {
            backgroundDimEnabled = enabled
            return this as B
        }

        fun setBackgroundDimAmount(amount: Float): B {
            backgroundDimAmount = amount
            return this as B
        }

        fun setOnClickListeners(vararg views: View?) {
            // Does nothing unless the concrete builder implements View.OnClickListener.
            val listener = this as? View.OnClickListener ?: return
            views.forEach { it?.setOnClickListener(listener) }
        }

        /**
         * Needs a content view; before setContentView this throws NullPointerException.
         */
        fun <V : View> findViewById(@IdRes id: Int): V = contentView!!.findViewById(id)

        val isCreated: Boolean get() = dialog != null

        val isShowing: Boolean get() = dialog?.isShowing == true

        /** The dialog, created on first call. */
        fun getDialog(): BaseDialog {
            if (dialog == null) create()
            return dialog!!
        }

        open fun create(): BaseDialog {
            // Each call builds a new dialog, which replaces any stored one.
            val created = BaseDialog(builderContext)
            created.setContentView(contentView!!)
            created.setCancelable(cancelable)
            created.setCanceledOnTouchOutside(canceledOnTouchOutside)
            created.window?.apply {
                // Transparent, so only the content view's own background is drawn.
                setBackgroundDrawableResource(android.R.color.transparent)
                if (animStyle != 0) setWindowAnimations(animStyle)
                setGravity(gravity)
                // WRAP_CONTENT on both axes unless the content params or setWidth gave other
                // values.
                setLayout(width, height)
                if (backgroundDimEnabled) {
                    addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    setDimAmount(backgroundDimAmount)
                } else {
                    clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                }
            }
            dialog = created
            return created
        }

        open fun show() {
            val host = activity
            // A finishing or destroyed activity cannot host a new window, so show returns without
            // showing anything.
            if (host != null && (host.isFinishing || host.isDestroyed)) return
            // Reuses a dialog created earlier, so gravity, size and dim changed on the builder
            // since then are not applied.
            if (!isCreated) create()
            dialog!!.show()
        }

        open fun dismiss() {
            dialog?.dismiss()
        }
    }

    /** Parent for inflating, so the content view keeps the layout params its XML gives. */
    private class FrameLayoutHolder(context: Context) : android.widget.FrameLayout(context)
}
