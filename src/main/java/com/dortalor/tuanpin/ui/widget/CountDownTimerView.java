/*
 * Shows a countdown as a horizontal row of boxed digit groups for days, hours, minutes and
 * seconds, styled from XML attributes read once at construction. setDownTime must come before
 * startTimer: it stores the remaining milliseconds, creates the digit boxes and lays them out,
 * with a day box only when more than 24 hours remain. startTimer then builds an Android
 * CountDownTimer whose ticks, one second apart, rewrite the box texts. Completion is forwarded to
 * the optional OnFinishListener.
 */
package com.dortalor.tuanpin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalor.tuanpin.R;

import app.util.DensityUtil;

public class CountDownTimerView extends LinearLayout {

    /**
     * Values compared against style to choose the separators: chineseStyle puts a unit character
     * after each box, and any other value puts colons between boxes.
     */
    private int defaultStyle = 0;
    private int chineseStyle = 1;

    private TextView dayView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;

    private Context context;

    /**
     * timer is null until startTimer runs, so stopTimer checks for null before cancelling.
     */
    private CountDownTimer timer;
    private long downTime;
    private int style;
    //背景颜色
    private int backgroundColor;
    //方框颜色
    private int boxColor;
    //边框颜色
    private int borderColor;
    //文字颜色
    private int textColor;
    //文字大小
    private float textSize;

    private float paddingHorizontal;
    private float paddingVertical;

    private float cornerRadius;

    public CountDownTimerView(Context context) {
        this(context, null);
    }

    public CountDownTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    /**
     * The default initialization methods
     */
    private void init(AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountDownTimerView);

        // Attributes are read by their position in the styleable array; each falls back to a fixed
        // resource colour or dimension when the XML does not set it.
        style = a.getInt(6, defaultStyle);

        backgroundColor = a.getColor(0, context.getResources().getColor(R.color.white));

        boxColor = a.getColor(8, context.getResources().getColor(R.color.colorPrimary));

        borderColor = a.getColor(7, context.getResources().getColor(R.color.color_FFD900));

        textColor = a.getColor(1, context.getResources().getColor(R.color.black));

        // getDimension returns the fallback as given, so 12f here is used directly as pixels
        // rather than converted from dp or sp.
        textSize = a.getDimension(9, 12f);

        paddingHorizontal = a.getDimension(3,6f);
        paddingVertical = a.getDimension(4,3f);

        cornerRadius = a.getDimension(5, 3f);

        initLayout();
    }

    private void initLayout() {
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
    }

    /**
     * Clears the row and re-adds the boxes and labels in display order; it relies on
     * initDigitViews having just created the boxes for the current downTime.
     */
    private void rebuildViews() {
        this.removeAllViews();
        //如果超过24小时就加上天数
        if (downTime > 86400000) {
            // 86400000 ms is exactly 24 hours, so a countdown of exactly one day gets no day box.
            addView(dayView);
            addView(createLabel(style == chineseStyle ? "天" : ""));
        }
        addView(hourView);
        addView(createLabel(style == chineseStyle ? "时" : ""));
        addView(minuteView);
        addView(createLabel(style == chineseStyle ? "分" : ""));
        addView(secondView);
        if (style == chineseStyle) {
            addView(createLabel("秒"));
        }
    }

    private void createTimer() {
        // Counts down from downTime in 1000 ms steps; each tick passes the milliseconds still
        // remaining.
        timer = new CountDownTimer(downTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setTextChange(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
    }

    private TextView createLabel(String label) {
        // An empty label means the colon style, so "" becomes ":" and every box is followed by a
        // separator.
        if(TextUtils.isEmpty(label)){
            label = ":";
        }
        TextView textView = new TextView(context);
        textView.setTextColor(textColor);
        textView.setText(label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setPadding(DensityUtil.dp2px(context, 2f), 0, DensityUtil.dp2px(context, 2f), 0);
        return textView;
    }

    private TextView createDigitView() {
        // Digit text uses boxColor, while backgroundColor fills the box and borderColor draws its
        // stroke.
        TextView textView = new ShapeTextViewBuilder(context)
                .setTextColor(boxColor)
                .setStrokeColor(borderColor)
                .setFillColor(backgroundColor)
                .setTextSize(textSize)
                .setCornerRadius(cornerRadius)
                .setPadding(paddingHorizontal, paddingVertical)
                .build();
        // A monospace face keeps the digits equal in width, so the boxes don't change size as the
        // numbers change.
        textView.setTypeface(Typeface.MONOSPACE);
        return textView;
    }

    private void initDigitViews() {
        //如果超过24小时就加上天数
        if (downTime > 86400000) {
            dayView = createDigitView();
        }
        hourView = createDigitView();
        minuteView = createDigitView();
        secondView = createDigitView();
    }

    private void setTextChange(long millisUntilFinished) {
        // Splits the milliseconds into units; for example, 90061000 ms gives 90061 s, so second 1,
        // minute 1501 % 60 = 1, hour 25 % 24 = 1 and day 1.
        int second = (int) ((millisUntilFinished / 1000) % 60);
        int minute = (int) ((millisUntilFinished / (1000 * 60)) % 60);
        int hour = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
        int day = (int) (millisUntilFinished / (1000 * 60 * 60 * 24));
        String sDay = "" + day;
        String sHour = "" + hour;
        String sMinute = "" + minute;
        String sSecond = "" + second;
        // Pads each value to two digits, so 1 becomes "01"; days of 100 or more keep all their
        // digits.
        if (sDay.length() == 1) {
            sDay = "0" + sDay;
        }
        if (sHour.length() == 1) {
            sHour = "0" + sHour;
        }
        if (sMinute.length() == 1) {
            sMinute = "0" + sMinute;
        }
        if (sSecond.length() == 1) {
            sSecond = "0" + sSecond;
        }
        // dayView exists only when a day box was created, so null checks guard each update.
        if (dayView != null) {
            dayView.setText(sDay);
        }
        if (hourView != null) {
            hourView.setText(sHour);
        }
        if (minuteView != null) {
            minuteView.setText(sMinute);
        }
        if (secondView != null) {
            secondView.setText(sSecond);
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Builds a new timer on every call from the current downTime, so setDownTime must have been
     * called first.
     */
    public void startTimer() {
        createTimer();
        timer.start();
    }

    /**
     * Replaces the digit boxes and relays out the row on every call.
     */
    public void setDownTime(long downTime) {
        this.downTime = downTime;
        initDigitViews();
        rebuildViews();
    }

    /**
     * Called once, when the countdown reaches zero.
     */
    public interface OnFinishListener {
        void onFinish();
    }

    private OnFinishListener listener;

    public void setDownTimerListener(OnFinishListener listener) {
        this.listener = listener;
    }
}
