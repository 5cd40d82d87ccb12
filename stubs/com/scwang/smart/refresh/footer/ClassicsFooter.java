// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh; the served 2.x builds are pre-AndroidX): a footer showing a spinner.
package com.scwang.smart.refresh.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smart.refresh.layout.api.RefreshFooter;

/** A spinner centred in the footer; its size is set by setDrawableSize. */
public class ClassicsFooter extends FrameLayout implements RefreshFooter {

    private final ProgressBar mProgressView;

    public ClassicsFooter(Context context) {
        super(context);
        // Only a spinner and no status text, where the library's footer also shows text for its
        // loading and finished states.
        mProgressView = new ProgressBar(context);
        addView(mProgressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The spinner's width and height, in dp. */
    public ClassicsFooter setDrawableSize(float size) {
        int px = (int) (size * getResources().getDisplayMetrics().density + 0.5f);
        LayoutParams lp = (LayoutParams) mProgressView.getLayoutParams();
        lp.width = px;
        lp.height = px;
        mProgressView.setLayoutParams(lp);
        return this;
    }

    @Override
    public View getView() {
        return this;
    }
}
