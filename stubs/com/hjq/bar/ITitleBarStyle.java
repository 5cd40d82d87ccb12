// Stand-in for the TitleBar library (com.hjq.bar): the type of the default style.
package com.hjq.bar;

/**
 * A style handed to {@link TitleBar#setDefaultStyle}. The stand-in draws plain text views, so a
 * style has nothing to supply.
 */
public interface ITitleBarStyle {
}
