/*
 * A WebView that acts as a vertical nested-scrolling child, so an enclosing scrolling parent can
 * share each drag with the page. Every NestedScrollingChild method forwards to one
 * NestedScrollingChildHelper. onTouchEvent drives that helper: it starts a nested scroll on down,
 * offers each move to the parent before and after the WebView takes its own share, and stops on
 * up, cancel or a pointer change. While the parent moves the view, the WebView's own gesture is
 * cancelled and later restarted, and nestedOffsetY keeps incoming coordinates relative to where
 * the view started.
 */
package com.dortalor.tuanpin.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return this.childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return this.childHelper.isNestedScrollingEnabled();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // Action values follow MotionEvent: 0 down, 1 up, 2 move, 3 cancel, 5 and 6 secondary
        // pointer down and up. Any other action returns false without reaching the WebView.
        boolean result = false;
        // The copy is taken before the offset below, so on a move it carries only the shifts
        // applied during that move.
        MotionEvent trackedEvent = MotionEvent.obtain(ev);
        int actionMasked = ev.getActionMasked();
        if (actionMasked == 0) {
            this.nestedOffsetY = 0;
        }
        int y = (int) ev.getY();
        // Shifts the event by how far the parent has moved this view in the window during the
        // gesture, so the WebView sees positions as if the view had stayed put.
        ev.offsetLocation(0.0f, (float) this.nestedOffsetY);
        switch (actionMasked) {
            case 0:
                this.nestedDragging = false;
                this.lastMotionY = y;
                // 2 is the vertical scroll axis.
                startNestedScroll(2);
                result = super.onTouchEvent(ev);
                break;
            case 1:
            case 3:
            case 5:
            case 6:
                stopNestedScroll();
                result = super.onTouchEvent(ev);
                break;
            case 2:
                // Positive when the finger moves up: y going from 500 to 470 gives 30 pixels of
                // scroll to share.
                int deltaY = this.lastMotionY - y;
                if (dispatchNestedPreScroll(0, deltaY, this.scrollConsumed, this.scrollOffset)) {
                    deltaY -= this.scrollConsumed[1];
                    trackedEvent.offsetLocation(0.0f, (float) this.scrollOffset[1]);
                    this.nestedOffsetY += this.scrollOffset[1];
                }
                // Removing the view's own shift keeps the next delta from counting the parent's
                // movement as finger travel.
                this.lastMotionY = y - this.scrollOffset[1];
                int oldY = getScrollY();
                // The WebView absorbs only what keeps scrollY at or above 0. With scrollY 30 and
                // deltaY -50, myConsumed is -30 and the remaining -20 goes to the parent as
                // unconsumed.
                int myConsumed = Math.max(0, oldY + deltaY) - oldY;
                if (dispatchNestedScroll(0, myConsumed, 0, deltaY - myConsumed, this.scrollOffset)) {
                    this.lastMotionY -= this.scrollOffset[1];
                    trackedEvent.offsetLocation(0.0f, (float) this.scrollOffset[1]);
                    this.nestedOffsetY += this.scrollOffset[1];
                }
                // When the parent neither consumed nor moved anything, the WebView scrolls itself.
                // Right after a nested drag it first receives this event as a fresh down, so its
                // gesture restarts from here.
                if (this.scrollConsumed[1] == 0 && this.scrollOffset[1] == 0) {
                    if (this.nestedDragging) {
                        this.nestedDragging = false;
                        trackedEvent.setAction(0);
                        super.onTouchEvent(trackedEvent);
                    } else {
                        result = super.onTouchEvent(trackedEvent);
                    }
                    trackedEvent.recycle();
                } else if (!this.nestedDragging) {
                    // The parent takes over the scroll, so cancel the WebView's own gesture once
                    this.nestedDragging = true;
                    super.onTouchEvent(MotionEvent.obtain(0, 0, 3, 0.0f, 0.0f, 0));
                }
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        this.childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return this.childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        this.childHelper.stopNestedScroll();
    }

    public NestedScrollWebView(Context context) {
        super(context);
        this.scrollOffset = new int[2];
        this.scrollConsumed = new int[2];
        this.childHelper = new NestedScrollingChildHelper(this);
        // setNestedScrollingEnabled delegates to childHelper, so the helper must be created first.
        setNestedScrollingEnabled(true);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scrollOffset = new int[2];
        this.scrollConsumed = new int[2];
        this.childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scrollOffset = new int[2];
        this.scrollConsumed = new int[2];
        this.childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.scrollOffset = new int[2];
        this.scrollConsumed = new int[2];
        this.childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    /**
     * Total vertical shift of the view during the current gesture; it is reset on down.
     */
    private int nestedOffsetY;
    private final NestedScrollingChildHelper childHelper;
    private final int[] scrollOffset;
    private final int[] scrollConsumed;
    private int lastMotionY;
    private boolean nestedDragging;
}
