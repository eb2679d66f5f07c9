/*
 * Dialog wrapper that hosts AddressToSearchFragment for a single address. It uses the menu and
 * auth handlers plus an ISelectDataHandler, which the fragment receives, instead of the
 * control-panel handler that the other address dialogs use, and it supplies the back-navigation
 * icon as its close resource.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.corelib.handler.ISelectDataHandler;
import com.bb.vtc.R;
import com.bb.vtc.fragment.AddressToSearchFragment;

import org.json.JSONObject;

public class AddressToSearchDialog extends EmbeddedDialog {

    JSONObject address;
    ISelectDataHandler selectDataHandler;

    public static AddressToSearchDialog newInstance(JSONObject address, IMenuHandler menuHandler, IAuthHandler authHandler, ISelectDataHandler selectDataHandler) {
        AddressToSearchDialog dialog = new AddressToSearchDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        dialog.selectDataHandler = selectDataHandler;
        dialog.address = address;

        return dialog;
    }

    /**
     * This dialog is set as the fragment's embedded-dialog handler, and selectDataHandler is
     * passed on so the fragment can report the address the user picks.
     */
    @Override
    public BaseFragment getFragment() {
        AddressToSearchFragment fragment = new AddressToSearchFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setAddress(address);
        fragment.setSelectDataHandler(selectDataHandler);

        return fragment;
    }

    /**
     * Unlike the other address dialogs, which return 0, this one supplies the back-arrow icon as
     * its close resource.
     */
    @Override
    protected int getCloseResId() {
        return R.mipmap.nav_back;
    }
}
