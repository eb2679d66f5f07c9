/*
 * Shows the reserved-order list by embedding a ReservedOrderListFragment in an EmbeddedDialog. The
 * factory methods store the menu and auth handlers and, optionally, a selected order id.
 * getFragment then builds the fragment and passes it those values, with this dialog as its
 * embedded-dialog handler.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.ReservedOrderListFragment;

public class ReservedOrderListDialog extends EmbeddedDialog {
    /**
     * Stays null when the two-argument factory is used; getFragment passes it to the fragment
     * as-is either way.
     */
    String selectedOrderId;

    public static ReservedOrderListDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        ReservedOrderListDialog dialog = new ReservedOrderListDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        return dialog;
    }

    public static ReservedOrderListDialog newInstance(String selectedOrderId, IMenuHandler menuHandler, IAuthHandler authHandler) {
        ReservedOrderListDialog dialog = new ReservedOrderListDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        dialog.selectedOrderId = selectedOrderId;
        return dialog;
    }

    @Override
    public BaseFragment getFragment() {
        // A new fragment is built on every call, and each gets the same handlers and id held by
        // this dialog.
        ReservedOrderListFragment fragment = new ReservedOrderListFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setSelectedOrderId(selectedOrderId);
        return fragment;
    }
}
