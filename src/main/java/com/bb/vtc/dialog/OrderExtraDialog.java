/*
 * Embeds an OrderExtraFragment for a given order. newInstance stores the order JSON together with
 * the menu and auth handlers, and getFragment passes all three, plus this dialog, to a fresh
 * fragment each time it is called.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.OrderExtraFragment;

import org.json.JSONObject;

public class OrderExtraDialog extends EmbeddedDialog {
    JSONObject order;

    public static OrderExtraDialog newInstance(JSONObject order, IMenuHandler menuHandler, IAuthHandler authHandler) {
        OrderExtraDialog instance = new OrderExtraDialog();
        instance.menuHandler = menuHandler;
        instance.authHandler = authHandler;
        instance.order = order;
        return instance;
    }

    @Override
    public BaseFragment getFragment() {
        OrderExtraFragment fragment = new OrderExtraFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setOrder(order);
        return fragment;
    }
}
