/*
 * Embedded dialog that shows an order assigned to the driver, passing the order JSON and a driver
 * map handler to the page.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.OrderAssignedFragment;
import com.bb.vtc.handler.IDriverMapHandler;

import org.json.JSONObject;

public class OrderAssignedDialog extends EmbeddedDialog {
    IDriverMapHandler driverMapHandler;
    /**
     * Raw order JSON as received; it is handed to the fragment unchanged in getFragment.
     */
    JSONObject order;

    public static OrderAssignedDialog newInstance(JSONObject order, IMenuHandler menuHandler, IAuthHandler authHandler, IDriverMapHandler driverMapHandler) {
        OrderAssignedDialog dialog = new OrderAssignedDialog();
        dialog.order = order;
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        dialog.driverMapHandler = driverMapHandler;

        return dialog;
    }

    @Override
    public BaseFragment getFragment() {
        OrderAssignedFragment fragment = new OrderAssignedFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setOrder(order);
        // The driver map handler goes only to the page; the dialog itself does not call it.
        fragment.setDriverMapHandler(driverMapHandler);
        return fragment;
    }
}
