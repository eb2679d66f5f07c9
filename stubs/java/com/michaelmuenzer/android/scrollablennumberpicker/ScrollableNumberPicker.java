// Stand-in for ScrollableNumberPicker (com.michaelmuenzer.android): a row of "-", the value and
// "+"; the buttons step the value by one, never below 0.
package com.michaelmuenzer.android.scrollablennumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The AttributeSet is ignored, so the lower bound is always 0, there is no upper bound and each
 * tap steps by one, unlike the library, which reads its value, bounds and step from layout
 * attributes.
 */
public class ScrollableNumberPicker extends LinearLayout {

    private static final int MIN_VALUE = 0;

    private int value = MIN_VALUE;
    private TextView txvValue;

    public ScrollableNumberPicker(Context context) {
        super(context);
        init(context);
    }

    public ScrollableNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollableNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addView(stepButton(context, "-", -1));
        txvValue = new TextView(context);
        txvValue.setGravity(Gravity.CENTER);
        txvValue.setMinEms(2);
        addView(txvValue);
        addView(stepButton(context, "+", 1));
        setValue(value);
    }

    private Button stepButton(Context context, String label, final int step) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(value + step);
            }
        });
        return button;
    }

    public void setValue(int value) {
        this.value = Math.max(MIN_VALUE, value);
        txvValue.setText(String.valueOf(this.value));
    }

    public int getValue() {
        return value;
    }
}
