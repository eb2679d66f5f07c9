/*
 * Dialog wrapper that hosts AddressSearchFragment. The factory stores both the from and to
 * addresses, a flag for which end is being chosen, and the menu, auth and control-panel handlers.
 * getFragment hands all of these to a new fragment and sets this dialog as the fragment's
 * embedded-dialog handler.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.AddressSearchFragment;
import com.bb.vtc.handler.IControlPanelHandler;

import org.json.JSONObject;

public class AddressSearchDialog extends EmbeddedDialog {

    JSONObject fromAddress, toAddress;
    /**
     * When true, the fragment is told that the "from" address is the one being selected; when
     * false, it is the "to" address.
     */
    boolean selectFrom;
    IControlPanelHandler controlPanelHandler;

    public static AddressSearchDialog newInstance(JSONObject fromAddress, JSONObject toAddress, boolean selectFrom, IMenuHandler menuHandler, IAuthHandler authHandler, IControlPanelHandler controlPanelHandler) {
        AddressSearchDialog dialog = new AddressSearchDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        dialog.controlPanelHandler = controlPanelHandler;
        dialog.fromAddress = fromAddress;
        dialog.toAddress = toAddress;
        dialog.selectFrom = selectFrom;

        return dialog;
    }

    /**
     * Each call builds a new fragment instance, so no state is carried over from an earlier
     * fragment.
     */
    @Override
    public BaseFragment getFragment() {
        AddressSearchFragment fragment = new AddressSearchFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setFromAddress(fromAddress);
        fragment.setToAddress(toAddress);
        fragment.setControlPanelHandler(controlPanelHandler);
        fragment.setSelectFrom(selectFrom);

        return fragment;
    }

    /**
     * Returns 0, which is not a resource id, so this dialog supplies no close icon.
     */
    @Override
    protected int getCloseResId() {
        return 0;
    }
}
