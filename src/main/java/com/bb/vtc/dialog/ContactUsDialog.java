/*
 * Dialog wrapper that creates a ContactUsFragment, passing it the menu and auth handlers and
 * setting itself as the fragment's embedded-dialog handler.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.ContactUsFragment;

public class ContactUsDialog extends EmbeddedDialog {

    public static ContactUsDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        ContactUsDialog dialog = new ContactUsDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;

        return dialog;
    }

    /**
     * A new fragment is created for each call, with the handlers stored by the factory.
     */
    @Override
    public BaseFragment getFragment() {
        ContactUsFragment fragment = new ContactUsFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);

        return fragment;
    }
}
