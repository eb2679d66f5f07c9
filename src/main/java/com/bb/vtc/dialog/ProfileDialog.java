/*
 * Embeds the profile screen that matches the account type held by BundleService. The driver
 * profile goes to accounts for which isDriverInCompany, isAutoEnterpreneur or isCompanyAndDriver
 * is true, and the client profile to isClient accounts.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.ProfileClientFragment;
import com.bb.vtc.fragment.ProfileDriverFragment;
import com.bb.vtc.service.BundleService;

public class ProfileDialog extends EmbeddedDialog {

    public static ProfileDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        ProfileDialog instance = new ProfileDialog();
        instance.menuHandler = menuHandler;
        instance.authHandler = authHandler;
        return instance;
    }

    @Override
    public BaseFragment getFragment() {
        // Checks run in order, so any driver-type check wins over isClient. If none matches,
        // fragment stays null, no handlers are set and null is returned to the caller.
        BaseFragment fragment = null;
        BundleService bundleService = new BundleService(getContext());
        if (bundleService.isDriverInCompany()) {
            fragment = new ProfileDriverFragment();
        } else if (bundleService.isAutoEnterpreneur() ||
                bundleService.isCompanyAndDriver()) {
            fragment = new ProfileDriverFragment();
        } else if (bundleService.isClient()) {
            fragment = new ProfileClientFragment();
        }

        if (fragment != null) {
            fragment.setEmbeddedDialogHandler(this);
            fragment.setMenuHandler(menuHandler);
            fragment.setAuthHandler(authHandler);
        }
        return fragment;
    }
}
