/*
 * Shows the passenger's view of an active order: driver and vehicle details, a status line, and
 * two buttons whose meaning changes as the order progresses. fillOrder stores the order, fills the
 * details and the nested order detail view, then calls updateStatus, which walks the order's
 * states to set the status text and the buttons. The button handlers re-read the same states from
 * the stored order to decide which handler call to make, so each button's label and action follow
 * the same checks.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IUserActionHandler;
import com.bb.vtc.model.Order;
import com.bb.vtc.util.DataUtil;

import org.json.JSONObject;

public class UserActionView extends ActionView {
    TextView txvDriverName;
    TextView txvDriverPhone;
    TextView txvVehicleName;
    TextView txvPlateNumber;
    IUserActionHandler userActionHandler;

    public UserActionView(Context context) {
        super(context);
    }

    public UserActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public UserActionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_user_action;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            txvDriverName = findViewById(R.id.txv_driver_name);
            txvDriverPhone = findViewById(R.id.txv_driver_phone);
            txvVehicleName = findViewById(R.id.txv_vehicle_name);
            txvPlateNumber = findViewById(R.id.txv_plate_number);
        }
    }

    /**
     * States are checked in a fixed order: not accepted, accepted but unpaid, paid but driver not
     * yet arrived, then the trip's own phase (not started, on the way, ended). Only the first
     * matching state sets the text and buttons.
     */
    @Override
    public void updateStatus(Order order) {
        setVisibility(View.VISIBLE);

        // The status color is set before any state branch, so it is the same in every state.
        txvStatus.setTextColor(getResources().getColor(R.color.actionbar_background_color));

        if (!order.isAccepted()) {
            txvStatus.setText(context.getResources()
                    .getString(R.string.wait_for_driver));
        } else {
            if (!order.isPaid()) {
                btnLeft.setVisibility(View.INVISIBLE);

                btnRight.setVisibility(View.VISIBLE);
                btnRight.setButtonImageResource(R.mipmap.cancel_white);
                btnRight.setButtonText(context.getResources()
                        .getString(R.string.cancel));

                txvStatus.setText(context.getResources()
                        .getString(R.string.wait_for_payment));
            } else {
                btnLeft.setVisibility(View.INVISIBLE);
                btnRight.setVisibility(View.VISIBLE);

                if (!order.isPickArrived()) {
                    txvStatus.setText(context.getResources()
                            .getString(R.string.wait_driver_arrival));
                } else {
                    final JSONObject trip = order.getTrip();

                    if (DataUtil.isTripNotStart(trip)) {
                        txvStatus.setText(context.getResources()
                                .getString(R.string.wait_for_start_trip));
                    } else if (DataUtil.isTripOnWay(trip)) {
                        txvStatus.setText(context.getResources()
                                .getString(R.string.delivery_on_way));
                        // While the trip is under way neither button is visible, so the cancel
                        // path in handleRightButton cannot be reached from the screen then.
                        btnRight.setVisibility(View.INVISIBLE);
                    } else if (DataUtil.isTripEnd(trip)) {
                        txvStatus.setText(context.getResources()
                                .getString(R.string.delivery_done));

                        // Close button
                        btnRight.setVisibility(View.VISIBLE);
                        btnRight.setButtonText(context.getResources().getString(R.string.close));

                        // View summary button
                        btnLeft.setVisibility(View.VISIBLE);
                        btnLeft.setButtonImageResource(R.mipmap.summary);
                        btnLeft.setButtonText(context.getResources().getString(R.string.trip_summary));
                    }
                }
            }
        }
    }

    @Override
    public void fillOrder(Order currentOrder) {
        // An order that Order.isNull reports as empty is ignored, leaving the previous order and
        // the views unchanged.
        if (Order.isNull(currentOrder)) {
            return;
        }

        order = currentOrder;

        JSONObject driver = order.getDriver();
        txvDriverName.setText(JSONUtil.getString(driver, "name"));
        txvDriverPhone.setText(JSONUtil.getString(driver, "mobile"));
        txvPlateNumber.setText(JSONUtil.getString(driver, "plate_number"));

        JSONObject vehicle = order.getVehicle();
        txvVehicleName.setText(JSONUtil.getString(vehicle, "name"));

        orderDetailView.fillOrder(order);

        updateStatus(order);
    }

    @Override
    protected void handleLeftButton() {
        if (order == null || userActionHandler == null) return;

        // The left button only has a meaning once the trip has ended, when it opens the summary;
        // in every earlier state a tap is ignored.
        if (!order.isAccepted() || !order.isPaid() || !order.isPickArrived()) return;

        final JSONObject trip = order.getTrip();

        if (DataUtil.isTripEnd(trip)) {
            // view summary
            userActionHandler.viewSummary();
        }
    }

    @Override
    protected void handleRightButton() {
        if (order == null || userActionHandler == null) return;

        final JSONObject trip = order.getTrip();
        // Mirrors updateStatus: after the trip ends the right button reads Close and closes the
        // order, and in any other state a tap cancels it.
        if (DataUtil.isTripEnd(trip)) {
            // close
            userActionHandler.closeOrder();
        } else {
            // cancel
            userActionHandler.cancelOrder();
        }
    }

    public void setUserActionHandler(IUserActionHandler userActionHandler) {
        this.userActionHandler = userActionHandler;
    }
}
