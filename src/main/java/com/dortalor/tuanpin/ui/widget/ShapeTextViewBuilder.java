/*
 * Builds one centred TextView whose background is a GradientDrawable. The constructor applies
 * defaults: white fill, 1dp corners, a 1dp light blue stroke and 12px text. Each setter changes
 * the drawable or the text view and returns the builder for chaining. build attaches the drawable
 * and returns that same view, so repeated build calls hand out one instance.
 */
package com.dortalor.tuanpin.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import app.util2.DebugLog;

public class ShapeTextViewBuilder {
    private GradientDrawable drawable;

    private TextView textView;
    private  Context context;
    public ShapeTextViewBuilder(Context context) {
        this.context = context;
        drawable = new GradientDrawable();
        textView = new TextView(this.context);
        textView.setGravity( Gravity.CENTER);
        setFault();
        setTextFault();
    }

    /**
     * 转换dp值到px值
     */
   private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 1dp at density 2.75 is 3.25,
        // so 3px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void setFault() {
        drawable.setColor(context.getResources().getColor(android.R.color.white));
        drawable.setCornerRadius(dpToPx(1));
        drawable.setStroke(dpToPx(1), context.getResources().getColor(android.R.color.holo_blue_light));
    }

    private void setTextFault() {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
    }

    /**
     * 设置文本颜色
     */
    public ShapeTextViewBuilder setTextColor(int color) {
        try {
            textView.setTextColor(color);
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * 创建图形文本
     */
    public TextView build() {
        textView.setBackgroundDrawable(drawable);
        return textView;
    }

    /**
     * 设置内边距
     */
    public ShapeTextViewBuilder setPadding(float paddingHorizontal, float paddingVertical) {
        // Values are pixels, truncated rather than rounded (8.9 becomes 8). The horizontal value
        // goes on both left and right, and the vertical value on top and bottom.
        int px = (int) paddingHorizontal;
        DebugLog.INSTANCE.infoTagged("paddingHorizontal","" + px);
        textView.setPadding(px, (int) paddingVertical, px, (int) paddingVertical);
        return this;
    }

    /**
     * 设置填充（背景）颜色
     */
    public ShapeTextViewBuilder setFillColor(int color) {
        drawable.setColor(color);
        return this;
    }

    /**
     * 设置边框颜色
     */
    public ShapeTextViewBuilder setStrokeColor(int color) {
        // The stroke width is reset to 1dp each time the colour changes.
        drawable.setStroke(dpToPx(1), color);
        return this;
    }

    /**
     * 设置边框圆角弧度尺寸
     */
    public ShapeTextViewBuilder setCornerRadius(float radius) {
        // Takes pixels, unlike the default radius, which is converted from dp.
        drawable.setCornerRadius(radius);
        return this;
    }

    /**
     * 设置文本大小
     */
    public ShapeTextViewBuilder setTextSize(float size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

}
