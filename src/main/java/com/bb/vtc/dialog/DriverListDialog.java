/*
 * Embedded dialog that shows the driver list page, wired with the dialog, menu and auth handlers.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.DriverListFragment;

public class DriverListDialog extends EmbeddedDialog {

    public static DriverListDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        DriverListDialog dialog = new DriverListDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;

        return dialog;
    }

    @Override
    public BaseFragment getFragment() {
        DriverListFragment fragment = new DriverListFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        return fragment;
    }
}
