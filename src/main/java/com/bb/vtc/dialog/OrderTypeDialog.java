/*
 * Embeds an OrderTypeFragment that works on the reservation choice: immediate or reserved, a time,
 * and whether that time is a departure time. newInstance captures these values along with the
 * control panel and menu handlers, and getFragment hands the three reservation values to the
 * fragment in one setReserved call.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.R;
import com.bb.vtc.fragment.OrderTypeFragment;
import com.bb.vtc.handler.IControlPanelHandler;

import java.util.Date;

public class OrderTypeDialog extends EmbeddedDialog {
    IControlPanelHandler controlPanelHandler;
    /**
     * Reservation state is read by getFragment; reservedTime holds the caller's Date reference,
     * not a copy.
     */
    boolean isReserved;
    Date reservedTime;
    boolean isDepartureTime;

    public static OrderTypeDialog newInstance(boolean isReserved,
                                              Date reservedTime, boolean isDepatureTime,
                                              IControlPanelHandler controlPanelHandler,
                                              IMenuHandler menuHandler) {
        OrderTypeDialog instance = new OrderTypeDialog();
        instance.controlPanelHandler = controlPanelHandler;
        instance.menuHandler = menuHandler;
        instance.isReserved = isReserved;
        instance.reservedTime = reservedTime;
        instance.isDepartureTime = isDepatureTime;
        return instance;
    }

    @Override
    protected int getCloseResId() {
        // The back-arrow icon replaces the default close icon.
        return R.mipmap.nav_back;
    }

    @Override
    public BaseFragment getFragment() {
        OrderTypeFragment fragment = new OrderTypeFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setControlPanelHandler(controlPanelHandler);
        fragment.setReserved(isReserved, reservedTime, isDepartureTime);

        return fragment;
    }
}
