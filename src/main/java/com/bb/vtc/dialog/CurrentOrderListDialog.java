/*
 * Embedded dialog that shows the current-order list page and optionally passes it the id of an
 * order to select.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.CurrentOrderListFragment;

public class CurrentOrderListDialog extends EmbeddedDialog {
    String selectedOrderId;

    public static CurrentOrderListDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        CurrentOrderListDialog dialog = new CurrentOrderListDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        return dialog;
    }

    /**
     * Same as the first factory plus a selected order id; the first factory leaves selectedOrderId
     * null.
     */
    public static CurrentOrderListDialog newInstance(String selectedOrderId, IMenuHandler menuHandler, IAuthHandler authHandler) {
        CurrentOrderListDialog dialog = new CurrentOrderListDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        dialog.selectedOrderId = selectedOrderId;
        return dialog;
    }

    @Override
    public BaseFragment getFragment() {
        CurrentOrderListFragment fragment = new CurrentOrderListFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        // Passes selectedOrderId as is, which is null when the two-argument factory was used.
        fragment.setSelectedOrderId(selectedOrderId);
        return fragment;
    }
}
