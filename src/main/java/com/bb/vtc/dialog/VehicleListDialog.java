/*
 * Embeds a VehicleListFragment in an EmbeddedDialog, passing it the menu and auth handlers stored
 * by newInstance, with this dialog as its embedded-dialog handler.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.VehicleListFragment;

public class VehicleListDialog extends EmbeddedDialog {
    public static VehicleListDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        VehicleListDialog dialog = new VehicleListDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        return dialog;
    }

    @Override
    public BaseFragment getFragment() {
        // A new fragment is built on each call, with no vehicle data passed from the dialog.
        VehicleListFragment fragment = new VehicleListFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        return fragment;
    }
}
