/*
 * Embedded dialog that shows the notice list page, wired with the dialog, menu and auth handlers.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.NoticeListFragment;

public class NoticeListDialog extends EmbeddedDialog {

    public static NoticeListDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        NoticeListDialog dialog = new NoticeListDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        return dialog;
    }

    @Override
    public BaseFragment getFragment() {
        NoticeListFragment fragment = new NoticeListFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        return fragment;
    }

}
