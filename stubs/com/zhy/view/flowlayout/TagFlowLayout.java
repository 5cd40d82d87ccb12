// Stand-in for the FlowLayout library (com.zhy.view.flowlayout): a FlowLayout showing the tags of a TagAdapter.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one child per adapter item, made by the adapter's getView. A click on a tag updates the
 * adapter's selection (when one was set) and then reaches the OnTagClickListener. Selected tags are
 * in the selected state (View.setSelected), which their drawables and text colours can follow.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        mTagAdapter = adapter;
        adapter.attach(this);
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.createView(this, i);
            final int position = i;
            tagView.setOnClickListener(v -> onTagClicked(v, position));
            addView(tagView);
        }
        showSelection();
    }

    public TagAdapter<?> getAdapter() {
        return mTagAdapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void onTagClicked(View view, int position) {
        mTagAdapter.onClicked(position);
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(view, position, this);
        }
    }

    /**
     * Selection shows as the selected state on the tag's own view, whereas the library wraps each
     * tag in a checkable TagView and shows the checked state.
     */
    void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(mTagAdapter.isSelected(i));
        }
    }
}
