// Stand-in for the TitleBar library (com.hjq.bar): a title bar with left, title and right text views.
package com.hjq.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A FrameLayout holding three TextViews: left (start), title (centre) and right (end). A click on
 * one of them reaches the {@link OnTitleBarListener}. In layout XML the texts come from the
 * attributes named title, leftTitle and rightTitle (plain text or a string resource), whatever
 * their namespace; no attribute of this class is declared here. As in the library, the left view
 * is a back entry by default: it reads 返回 unless the layout names another text.
 */
public class TitleBar extends FrameLayout implements View.OnClickListener {

    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;
    private OnTitleBarListener mListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CharSequence left = readText(attrs, "leftTitle");
        mLeftView = addText(Gravity.START | Gravity.CENTER_VERTICAL, left != null ? left : "返回");
        mTitleView = addText(Gravity.CENTER, readText(attrs, "title"));
        mRightView = addText(Gravity.END | Gravity.CENTER_VERTICAL, readText(attrs, "rightTitle"));
    }

    private TextView addText(int gravity, CharSequence text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    private CharSequence readText(AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                int resId = attrs.getAttributeResourceValue(i, 0);
                return resId != 0 ? getContext().getText(resId) : attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    /** The stand-in's views are plain text views, so there is nothing a style could change. */
    public static void setDefaultStyle(ITitleBarStyle style) {
    }

    public TitleBar setTitle(CharSequence title) {
        mTitleView.setText(title);
        return this;
    }

    public TitleBar setTitle(int id) {
        return setTitle(getContext().getText(id));
    }

    public TextView getLeftView() {
        return mLeftView;
    }

    public TextView getRightView() {
        return mRightView;
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        if (mListener == null) {
            return;
        }
        if (view == mLeftView) {
            mListener.onLeftClick(this);
        } else if (view == mTitleView) {
            mListener.onTitleClick(this);
        } else if (view == mRightView) {
            mListener.onRightClick(this);
        }
    }
}
