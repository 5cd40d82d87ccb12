/*
 * Four callback interfaces, one per compound drawable side, each handed the tapped view, so a
 * listener can be set for one side alone.
 */
package listener

import android.view.View

/** A tap on the left compound drawable of a DrawableTextView. */
interface LeftDrawableListener {
    fun onDrawableClick(view: View)
}

/** A tap on the top compound drawable of a DrawableTextView. */
interface TopDrawableListener {
    fun onDrawableClick(view: View)
}

/** A tap on the right compound drawable of a DrawableTextView. */
interface RightDrawableListener {
    fun onDrawableClick(view: View)
}

/** A tap on the bottom compound drawable of a DrawableTextView. */
interface BottomDrawableListener {
    fun onDrawableClick(view: View)
}
