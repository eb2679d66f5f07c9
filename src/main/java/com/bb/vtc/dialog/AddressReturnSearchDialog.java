/*
 * Dialog wrapper that hosts AddressReturnSearchFragment. The factory stores the menu, auth and
 * control-panel handlers and the address, and getFragment passes each of them to a new fragment,
 * with this dialog set as the fragment's embedded-dialog handler.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.AddressReturnSearchFragment;
import com.bb.vtc.handler.IControlPanelHandler;

import org.json.JSONObject;

public class AddressReturnSearchDialog extends EmbeddedDialog {

    JSONObject address;
    IControlPanelHandler controlPanelHandler;

    /**
     * The values are held in plain fields, not passed through an arguments bundle; getFragment
     * reads them later.
     */
    public static AddressReturnSearchDialog newInstance(JSONObject address, IMenuHandler menuHandler, IAuthHandler authHandler, IControlPanelHandler controlPanelHandler) {
        AddressReturnSearchDialog dialog = new AddressReturnSearchDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        dialog.controlPanelHandler = controlPanelHandler;
        dialog.address = address;

        return dialog;
    }

    @Override
    public BaseFragment getFragment() {
        AddressReturnSearchFragment fragment = new AddressReturnSearchFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setAddress(address);
        fragment.setControlPanelHandler(controlPanelHandler);

        return fragment;
    }

    /**
     * Returns 0, which is never a valid Android resource id, so no close-icon resource is
     * supplied. AddressToSearchDialog returns a back-arrow icon here instead.
     */
    @Override
    protected int getCloseResId() {
        return 0;
    }
}
