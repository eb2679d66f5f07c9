/*
 * Dialog wrapper that creates a CardListFragment, passing it the menu and auth handlers and
 * setting itself as the fragment's embedded-dialog handler.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.CardListFragment;

public class CardListDialog extends EmbeddedDialog {

    public static CardListDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        CardListDialog dialog = new CardListDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;

        return dialog;
    }

    /**
     * A new fragment is created on each call; the dialog keeps no list state of its own.
     */
    @Override
    public BaseFragment getFragment() {
        CardListFragment fragment = new CardListFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);

        return fragment;
    }
}
