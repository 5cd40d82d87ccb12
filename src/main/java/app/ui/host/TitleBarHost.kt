/*
 * Interface for screens holding a TitleBar, adding title setters and a depth-first search for the
 * bar within a view tree.
 */
package app.ui.host

import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/**
 * Screens with a TitleBar in their layout; they receive its clicks.
 */
interface TitleBarHost : OnTitleBarListener {

    fun getTitleBar(): TitleBar?

    fun setTitle(title: CharSequence)

    fun setTitle(@StringRes id: Int)

    /** The first TitleBar found in the group, searching depth first, or null. */
    fun findTitleBar(group: ViewGroup?): TitleBar? {
        if (group == null) return null
        for (i in 0 until group.childCount) {
            val view: View = group.getChildAt(i)
            // A TitleBar is returned before its own children are searched, so an outer bar wins
            // over one nested inside it.
            if (view is TitleBar) return view
            if (view is ViewGroup) {
                // Only a non-null result ends the loop; otherwise the search moves on to the next
                // sibling.
                val titleBar = findTitleBar(view)
                if (titleBar != null) return titleBar
            }
        }
        return null
    }
}
