/*
 * Shows a waiting message for the passenger while an order is pending, and hides itself whenever
 * there is nothing to wait for. updateStatus first hides the view, then shows a message only for
 * the waiting states it recognizes, offering a cancel option only while no driver has accepted
 * yet.
 */
package com.bb.vtc.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IUserMapHandler;
import com.bb.vtc.model.Order;
import com.bb.vtc.util.DataUtil;

import org.json.JSONObject;

public class UserWaitingView extends WaitingView {
    IUserMapHandler userMapHandler;
    public UserWaitingView(Context context) {
        super(context);
    }

    public UserWaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserWaitingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UserWaitingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setUserMapHandler(IUserMapHandler userMapHandler) {
        this.userMapHandler = userMapHandler;
    }

    @Override
    public void updateStatus(Order order) {
        show(false);

        // No order, an order without an id, or a cancelled order all leave the view hidden.
        if (order == null || StringUtil.isNullOrEmpty(order.getOrderId())) {
            return;
        }

        if (order.isCancelled()) return;

        String message = null;
        boolean showCancel = false;

        if (order.isAccepted()) {
            if (order.isPaid()) {
                if (!order.isPickArrived()) {
                    message = context.getResources().getString(R.string.wait_driver_arrival);
                } else {
                    final JSONObject trip = order.getTrip();

                    if (DataUtil.isTripNotStart(trip)) {
                        message = context.getResources().getString(R.string.wait_for_start_trip);
                    } else if (DataUtil.isTripOnWay(trip)) {
                        message = context.getResources().getString(R.string.wait_for_end_trip);
                    }
                }
            }
        } else {
            message = context.getResources().getString(R.string.wait_for_driver);
            showCancel = true;
        }

        // States that set no message, such as accepted but unpaid or a trip that has ended, leave
        // the view hidden by the show(false) call at the start.
        if (!StringUtil.isNullOrEmpty(message)) {
            showMessage(message, showCancel);
        }
    }

    @Override
    protected void handleCancel() {

    }
}
