package com.bb.vtc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Button of the action views: an icon followed by a label, built in code, so a layout declares it
 * with no children.
 */
public class ImageTextButton extends LinearLayout {
    private ImageView imvButton;
    private TextView txvButton;

    public ImageTextButton(Context context) {
        super(context);
        init(context);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        imvButton = new ImageView(context);
        addView(imvButton);
        txvButton = new TextView(context);
        addView(txvButton);
    }

    public void setButtonImageResource(int resId) {
        imvButton.setImageResource(resId);
    }

    public void setButtonText(String text) {
        txvButton.setText(text);
    }
}
