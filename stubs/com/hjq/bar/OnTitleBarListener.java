// Stand-in for the TitleBar library (com.hjq.bar): the click listener of TitleBar.
package com.hjq.bar;

import android.view.View;

/**
 * Told when the left view, the title or the right view of a {@link TitleBar} is clicked;
 * the view passed is the TitleBar. Each method does nothing unless overridden.
 */
public interface OnTitleBarListener {

    default void onLeftClick(View view) {}

    default void onTitleClick(View view) {}

    default void onRightClick(View view) {}
}
