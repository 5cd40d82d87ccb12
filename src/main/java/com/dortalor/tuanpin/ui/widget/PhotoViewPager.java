/*
 * A NestedViewPager that catches IllegalArgumentException and ArrayIndexOutOfBoundsException from
 * the inherited intercept step and reports no interception instead, so the touch goes on to the
 * children.
 */
package com.dortalor.tuanpin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dortalor.base.widget.view.NestedViewPager;

public final class PhotoViewPager extends NestedViewPager {
    public PhotoViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
