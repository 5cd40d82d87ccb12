// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh; the served 2.x builds are pre-AndroidX): a FrameLayout with refresh and load-more states.
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshInitializer;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * Holds its content like a FrameLayout. There are no pull gestures: autoRefresh starts a refresh
 * and autoLoadMore a load-more, each telling its listener; finishRefresh ends the one running.
 * Load-more starts only while it is enabled and there may be more data (see setNoMoreData and
 * finishLoadMoreWithNoMoreData); the footer shows at the bottom while it runs. Every new layout
 * gets its footer from the default footer creator and is then handed to the default initializer.
 * With no gestures and no animation, the setEnable*TranslationContent / OverScrollDrag /
 * FooterFollowWhenNoMoreData / LoadMoreWhenContentNotFull settings have nothing to change.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private static DefaultRefreshFooterCreator sFooterCreator;
    private static DefaultRefreshInitializer sRefreshInitializer;

    private int mState = STATE_NONE;
    /**
     * Load-more starts enabled here; in SmartRefreshLayout it starts off and is turned on by
     * setOnLoadMoreListener.
     */
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private RefreshFooter mFooter;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (sFooterCreator != null) {
            mFooter = sFooterCreator.createRefreshFooter(context, this);
        }
        if (sRefreshInitializer != null) {
            sRefreshInitializer.initialize(context, this);
        }
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    public static void setDefaultRefreshInitializer(DefaultRefreshInitializer initializer) {
        sRefreshInitializer = initializer;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setEnableFooterTranslationContent(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setEnableFooterFollowWhenNoMoreData(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    /** Starts a refresh unless one is running or more is loading; true when it started. */
    @Override
    public boolean autoRefresh() {
        if (mState != STATE_NONE) {
            return false;
        }
        setState(STATE_REFRESHING);
        if (mRefreshListener != null) {
            // onRefresh runs at once, inside autoRefresh. SmartRefreshLayout calls it only after
            // its header animation, so here the listener runs before autoRefresh has returned.
            mRefreshListener.onRefresh(this);
        }
        return true;
    }

    /**
     * Starts a load-more unless load-more is off, there is no more data, or a refresh or
     * load-more is running; true when it started.
     */
    @Override
    public boolean autoLoadMore() {
        if (mState != STATE_NONE || !mEnableLoadMore || mNoMoreData) {
            return false;
        }
        setState(STATE_LOADING);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
        return true;
    }

    /** Ends the running refresh or load-more. */
    @Override
    public RefreshLayout finishRefresh() {
        // The state goes straight back to none, with no delay or animation, and a running
        // load-more is ended too; SmartRefreshLayout's finishRefresh waits out a short delay and
        // closes only a refresh.
        setState(STATE_NONE);
        return this;
    }

    /** Ends the running load-more. */
    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == STATE_LOADING) {
            setState(STATE_NONE);
        }
        return this;
    }

    /** Ends the running refresh or load-more and marks that there is no more data. */
    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        setState(STATE_NONE);
        mNoMoreData = true;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        return this;
    }

    private void setState(int state) {
        mState = state;
        if (mFooter == null) {
            return;
        }
        View footerView = mFooter.getView();
        if (footerView.getParent() == null) {
            addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        footerView.bringToFront();
        footerView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
    }
}
