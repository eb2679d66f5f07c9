/*
 * Embedded dialog that shows the sign-in/sign-up page; closing it logs the user out and asks the
 * host activity to recheck access.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.R;
import com.bb.vtc.activity.BaseSideActivity;
import com.bb.vtc.fragment.SignInUpFragment;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.Configuration;

public class LoginDialog extends EmbeddedDialog {

    public static LoginDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        LoginDialog dialog = new LoginDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        return dialog;
    }

    @Override
    public BaseFragment getFragment() {
        SignInUpFragment fragment = new SignInUpFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        return fragment;
    }

    @Override
    protected int getNavBackResId() {
        return R.mipmap.nav_back;
    }

    /**
     * When login is required to access the app, 0 is returned, so no close icon is offered;
     * otherwise the usual close icon is used.
     */
    @Override
    protected int getCloseResId() {
        return Configuration.getInstance(getContext()).requiredLoginToAccess() ? 0 : R.mipmap.nav_close;
    }

    /**
     * Clears the stored user first, then tells the menu and auth handlers, then calls
     * proceedAccess. This expects both handlers to be set and the host activity to be a
     * BaseSideActivity, because of the cast.
     */
    @Override
    public void onClose() {
        super.onClose();
        BundleService bundleService = new BundleService(getContext());
        bundleService.clearLoggedInUser();
        menuHandler.onDismissDialog();
        authHandler.logoutDidFinished();
        BaseSideActivity activity = (BaseSideActivity) getActivity();
        activity.proceedAccess();
    }
}
