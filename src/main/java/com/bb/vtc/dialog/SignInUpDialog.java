/*
 * Hosts a SignInUpFragment and stands between it and an outer auth handler. The fragment is given
 * this dialog as its auth handler. When login finishes, the dialog dismisses itself and then
 * notifies loginHandler. doLogin and doLogout are forwarded unchanged, and a finished logout is
 * ignored.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.vtc.fragment.SignInUpFragment;

public class SignInUpDialog extends EmbeddedDialog implements IAuthHandler {

    /**
     * Set only by newInstance. With the no-argument constructor alone it stays null, and any
     * forwarding method would then throw a NullPointerException.
     */
    IAuthHandler loginHandler;

    public SignInUpDialog() {

    }

    public static SignInUpDialog newInstance(IAuthHandler loginHandler) {
        SignInUpDialog instance = new SignInUpDialog();
        instance.loginHandler = loginHandler;
        return instance;
    }

    @Override
    public void loginDidFinished() {
        // Dismisses before notifying, so the outer handler runs after the dialog has been asked to
        // close.
        this.dismiss();
        loginHandler.loginDidFinished();
    }

    @Override
    public void logoutDidFinished() {

    }

    @Override
    public void doLogin() {
        loginHandler.doLogin();
    }

    @Override
    public void doLogout() {
        loginHandler.doLogout();
    }

    @Override
    public BaseFragment getFragment() {
        SignInUpFragment fragment = new SignInUpFragment();
        // Passing this rather than loginHandler routes the fragment's auth callbacks through this
        // dialog, which is what lets loginDidFinished close it.
        fragment.setAuthHandler(this);
        fragment.setEmbeddedDialogHandler(this);
        return fragment;
    }
}
