package app.order

import com.hjq.bar.ITitleBarStyle

/**
 * The app's default TitleBar style, set once at start.
 */
class TitleBarStyle : ITitleBarStyle
