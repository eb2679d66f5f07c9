/*
 * Base for a map overlay panel that shows an order's status line, two action buttons and a
 * collapsible order detail section. After inflation it looks up its child widgets and sends left
 * and right button taps to the abstract handleLeftButton and handleRightButton, which subclasses
 * implement along with fillOrder and updateStatus. A tap on the middle image shows or hides the
 * detail view, swaps the arrow icon and flips detailShown. setViewOnly and updateStatusError use
 * the widgets found in onFinishInflate, so inflation must have run first.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.vtc.R;
import com.bb.vtc.model.Order;

/**
 * View on map contains information about status and buttons for actions
 */
public abstract class ActionView extends MapOverlayView {
    protected TextView txvStatus;
    protected ImageTextButton btnLeft;
    protected ImageTextButton btnRight;
    /**
     * False at start; only the middle image's click listener flips it, after updating the arrow
     * icon and the detail view's visibility.
     */
    protected boolean detailShown = false;
    protected Order order;
    protected ImageView imvMiddle;
    protected OrderDetailView orderDetailView;

    public ActionView(Context context) {
        super(context);
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public ActionView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In a layout editor preview the lookups and listeners are skipped, so every widget field
        // stays null there.
        if (!isInEditMode()) {
            txvStatus = findViewById(R.id.txv_status);

            btnLeft = findViewById(R.id.btn_left);
            btnLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLeftButton();
                }
            });
            btnRight = findViewById(R.id.btn_right);
            btnRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRightButton();
                }
            });
            orderDetailView = findViewById(R.id.view_order_detail);

            imvMiddle = findViewById(R.id.imv_detail);
            imvMiddle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with detailShown false the icon becomes down and the detail view
                    // VISIBLE, then the flag turns true; the next tap sets up and GONE and turns
                    // it back to false.
                    int image = R.mipmap.down;
                    if (detailShown) {
                        image = R.mipmap.up;
                    }
                    imvMiddle.setImageDrawable(getResources().getDrawable(image));
                    orderDetailView.setVisibility(detailShown ? GONE : VISIBLE);

                    detailShown = !detailShown;
                }
            });
        }
    }

    protected abstract void handleLeftButton();

    protected abstract void handleRightButton();

    public void setViewOnly(boolean viewOnly) {
        // INVISIBLE rather than GONE, so the buttons keep their place in the layout while hidden.
        btnLeft.setVisibility(viewOnly ? INVISIBLE : VISIBLE);
        btnRight.setVisibility(viewOnly ? INVISIBLE : VISIBLE);
    }

    /**
     * Shows the message in the status line in red; nothing in this class restores the previous
     * text colour afterwards.
     */
    public void updateStatusError(String err) {
        txvStatus.setText(err);
        txvStatus.setTextColor(getResources().getColor(R.color.red));
    }



    public abstract void fillOrder(Order order);

    public abstract void updateStatus(Order order);
}
