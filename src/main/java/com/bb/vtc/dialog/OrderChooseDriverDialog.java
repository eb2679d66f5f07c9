/*
 * Embedded dialog for picking a driver for an order, passing the order JSON and a control panel
 * handler to the page.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.OrderChooseDriverFragment;
import com.bb.vtc.handler.IControlPanelHandler;

import org.json.JSONObject;

public class OrderChooseDriverDialog extends EmbeddedDialog {
    IControlPanelHandler controlPanelHandler;
    /**
     * Raw order JSON given to the factory; getFragment hands it to the page unchanged.
     */
    JSONObject order;

    public static OrderChooseDriverDialog newInstance(JSONObject order, IMenuHandler menuHandler, IAuthHandler authHandler,
                                                              IControlPanelHandler controlPanelHandler) {
        OrderChooseDriverDialog dialog = new OrderChooseDriverDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        dialog.controlPanelHandler = controlPanelHandler;
        dialog.order = order;
        return dialog;
    }

    @Override
    public BaseFragment getFragment() {
        OrderChooseDriverFragment fragment = new OrderChooseDriverFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        // The control panel handler is used only by the page; this dialog does not call it.
        fragment.setControlPanelHandler(controlPanelHandler);
        fragment.setOrder(order);
        return fragment;
    }
}
