/*
 * Wraps a web page fragment in an embedded dialog: the factory stores the URL and both handlers,
 * and getFragment copies them into a new fragment on each call.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.WebPageFragment;

public class WebPageDialog extends EmbeddedDialog {

    String url;

    public static WebPageDialog newInstance(String url, IMenuHandler menuHandler, IAuthHandler authHandler) {
        WebPageDialog dialog = new WebPageDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        dialog.url = url;
        return dialog;
    }

    /**
     * The fragment is handed this dialog as its embedded-dialog handler, along with the stored URL
     * and handlers.
     */
    @Override
    public BaseFragment getFragment() {
        WebPageFragment fragment = new WebPageFragment();
        fragment.setEmbeddedDialogHandler(WebPageDialog.this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setUrl(url);
        return fragment;
    }
}
