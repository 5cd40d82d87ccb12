package anim

/**
 * Window animation styles for dialogs (BaseDialog.Builder.setAnimStyle), taken from the platform.
 */
object AnimAction {
    /** Slides in from the bottom and out to it. */
    const val ANIM_BOTTOM = android.R.style.Animation_InputMethod

    /** The platform's dialog animation. */
    const val ANIM_DIALOG = android.R.style.Animation_Dialog
}
