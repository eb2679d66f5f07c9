/*
 * Embeds an OrderHistoryFragment: newInstance keeps the menu and auth handlers, and getFragment
 * forwards them, together with this dialog as its embedded-dialog handler, to a new fragment.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.OrderHistoryFragment;

public class OrderHistoryDialog extends EmbeddedDialog {
    public static OrderHistoryDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        OrderHistoryDialog instance = new OrderHistoryDialog();
        instance.menuHandler = menuHandler;
        instance.authHandler = authHandler;
        return instance;
    }

    /**
     * Builds a new fragment on each call, so this dialog keeps no fragment between calls.
     */
    @Override
    public BaseFragment getFragment() {
        OrderHistoryFragment fragment = new OrderHistoryFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        return fragment;
    }
}
