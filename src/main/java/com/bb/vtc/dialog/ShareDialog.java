/*
 * Embeds a ShareFragment in an EmbeddedDialog, handing it the menu and auth handlers stored by
 * newInstance, with this dialog as its embedded-dialog handler.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.ShareFragment;

public class ShareDialog extends EmbeddedDialog {
    public static ShareDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        ShareDialog dialog = new ShareDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        return dialog;
    }

    @Override
    public BaseFragment getFragment() {
        // Each call builds a new fragment wired to the same handlers.
        ShareFragment fragment = new ShareFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        return fragment;
    }
}
