/*
 * Embeds an OrderWaitDriverFragment. newInstance stores the menu, auth and control panel handlers,
 * and getFragment wires all three, plus this dialog as embedded-dialog handler, into a new
 * fragment.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.OrderWaitDriverFragment;
import com.bb.vtc.handler.IControlPanelHandler;

public class OrderWaitDriverDialog extends EmbeddedDialog {
    /**
     * Declared here, while menuHandler and authHandler are inherited.
     */
    IControlPanelHandler controlPanelHandler;

    public static OrderWaitDriverDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler,
                                                    IControlPanelHandler controlPanelHandler) {
        OrderWaitDriverDialog instance = new OrderWaitDriverDialog();
        instance.menuHandler = menuHandler;
        instance.authHandler = authHandler;
        instance.controlPanelHandler = controlPanelHandler;
        return instance;
    }

    @Override
    public BaseFragment getFragment() {
        OrderWaitDriverFragment fragment = new OrderWaitDriverFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setControlPanelHandler(controlPanelHandler);
        return fragment;
    }

    /**
     * Adds nothing to the base dismissal; it only delegates to super.onDismiss.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
    }
}
