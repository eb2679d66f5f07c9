/*
 * Embeds an OrderOptionsFragment for one vehicle type, with the back-arrow close icon. newInstance
 * stores the vehicle type id and the control panel handler, and getFragment passes the id, then
 * this dialog and the control panel handler, to a new fragment.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.vtc.R;
import com.bb.vtc.fragment.OrderOptionsFragment;
import com.bb.vtc.handler.IControlPanelHandler;

public class OrderOptionsDialog extends EmbeddedDialog {
    IControlPanelHandler controlPanelHandler;
    String vehicleTypeId;

    public static OrderOptionsDialog newInstance(String vehicleTypeId, IControlPanelHandler controlPanelHandler) {
        OrderOptionsDialog instance = new OrderOptionsDialog();
        instance.controlPanelHandler = controlPanelHandler;
        instance.vehicleTypeId = vehicleTypeId;
        return instance;
    }

    @Override
    protected int getCloseResId() {
        return R.mipmap.nav_back;
    }

    @Override
    public BaseFragment getFragment() {
        OrderOptionsFragment fragment = new OrderOptionsFragment();
        fragment.setVehicleTypeId(vehicleTypeId);
        fragment.setEmbeddedDialogHandler(this);
        fragment.setControlPanelHandler(controlPanelHandler);
        return fragment;
    }
}
