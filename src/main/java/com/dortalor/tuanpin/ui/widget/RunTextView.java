/*
 * A TextView that holds a float and shows it with digit grouping and two decimals in the default
 * locale; with an English-style locale, 1234.5 shows as 1,234.50.
 */
package com.dortalor.tuanpin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RunTextView extends AppCompatTextView {

    public RunTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public float getNumber() {
        return number;
    }


    public void setNumber(float number) {
        this.number = number;
        setText(String.format("%,.2f", number));
    }


    private float number = 0;
}
