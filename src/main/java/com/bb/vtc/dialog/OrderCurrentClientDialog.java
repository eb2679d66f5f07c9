/*
 * Shows the current client order screen inside an embedded dialog. newInstance stores the menu and
 * auth handlers, and getFragment later builds an OrderCurrentClientFragment wired to this dialog
 * and to those handlers.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.R;
import com.bb.vtc.fragment.OrderCurrentClientFragment;

public class OrderCurrentClientDialog extends EmbeddedDialog {
    public static OrderCurrentClientDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        OrderCurrentClientDialog instance = new OrderCurrentClientDialog();
        instance.menuHandler = menuHandler;
        instance.authHandler = authHandler;
        return instance;
    }

    /**
     * Uses the back-arrow icon for the close button in place of the base dialog's default.
     */
    @Override
    protected int getCloseResId() {
        return R.mipmap.nav_back;
    }

    @Override
    public BaseFragment getFragment() {
        OrderCurrentClientFragment fragment = new OrderCurrentClientFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        return fragment;
    }
}
