/*
 * Embeds a RatingFragment: newInstance stores the menu and auth handlers, and getFragment passes
 * them, with this dialog as embedded-dialog handler, to a new fragment built on every call.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.RatingFragment;

public class RatingDialog extends EmbeddedDialog {
    public static RatingDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        RatingDialog instance = new RatingDialog();
        instance.menuHandler = menuHandler;
        instance.authHandler = authHandler;
        return instance;
    }

    @Override
    public BaseFragment getFragment() {
        RatingFragment fragment = new RatingFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        return fragment;
    }
}
