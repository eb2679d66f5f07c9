/*
 * Wraps a waiting-order list fragment in an embedded dialog. A factory method stores the menu and
 * auth handlers and, if given, the id of a selected order, and getFragment copies them into a new
 * fragment each time it is called.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.WaitingOrderListFragment;

public class WaitingOrderListDialog extends EmbeddedDialog {

    /**
     * Stays null when the two-argument factory is used, and getFragment passes that null on to the
     * fragment unchanged.
     */
    String selectedOrderId;

    public static WaitingOrderListDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        WaitingOrderListDialog dialog = new WaitingOrderListDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        return dialog;
    }

    public static WaitingOrderListDialog newInstance(String selectedOrderId, IMenuHandler menuHandler, IAuthHandler authHandler) {
        WaitingOrderListDialog dialog = new WaitingOrderListDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        dialog.selectedOrderId = selectedOrderId;
        return dialog;
    }

    /**
     * Builds a new fragment from the values that are in the fields at the time of the call, so a
     * factory method should have set them first.
     */
    @Override
    public BaseFragment getFragment() {
        WaitingOrderListFragment fragment = new WaitingOrderListFragment();
        fragment.setEmbeddedDialogHandler(WaitingOrderListDialog.this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setSelectedOrderId(selectedOrderId);
        return fragment;
    }
}
