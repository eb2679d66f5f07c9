/*
 * Embeds a ReturnOrderFragment in an EmbeddedDialog, handing it the order JSON given to
 * newInstance as its origin order, along with the menu and auth handlers.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.ReturnOrderFragment;

import org.json.JSONObject;

public class ReturnOrderDialog extends EmbeddedDialog {
    /**
     * Set only by newInstance and passed unchanged to setOriginOrder each time getFragment builds
     * a fragment.
     */
    JSONObject order;

    public static ReturnOrderDialog newInstance(JSONObject order, IMenuHandler menuHandler, IAuthHandler authHandler) {
        ReturnOrderDialog dialog = new ReturnOrderDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        dialog.order = order;
        return dialog;
    }

    @Override
    public BaseFragment getFragment() {
        ReturnOrderFragment fragment = new ReturnOrderFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setOriginOrder(order);
        return fragment;
    }
}
