/*
 * Embedded dialog that chooses which dashboard page to show from the stored user's role, read
 * through a BundleService built on the current context, and then passes it the dialog, menu and
 * auth handlers.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.DashboardBeneficiaryFragment;
import com.bb.vtc.fragment.DashboardCompanyDriverFragment;
import com.bb.vtc.fragment.DashboardCompanyFragment;
import com.bb.vtc.fragment.DashboardDriverFragment;
import com.bb.vtc.service.BundleService;

public class DashboardDialog extends EmbeddedDialog{
    public static DashboardDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler) {
        DashboardDialog instance = new DashboardDialog();
        instance.menuHandler = menuHandler;
        instance.authHandler = authHandler;
        return instance;
    }

    @Override
    public BaseFragment getFragment() {
        BaseFragment fragment = null;
        BundleService bundleService = new BundleService(getContext());
        // Checks run in order and the first match wins, so a user who is both an auto-entrepreneur
        // and a company still gets the driver dashboard.
        if (bundleService.isAutoEnterpreneur() || bundleService.isDriverInCompany()) {
            fragment = new DashboardDriverFragment();
        } else if (bundleService.isCompanyNotDriver()) {
            fragment = new DashboardCompanyFragment();
        } else if (bundleService.isCompanyAndDriver()) {
            fragment = new DashboardCompanyDriverFragment();
        } else if (bundleService.isBeneficiary()) {
            fragment = new DashboardBeneficiaryFragment();
        }

        // When no role matches, null is returned and no handlers are set.
        if (fragment != null) {
            fragment.setEmbeddedDialogHandler(this);
            fragment.setMenuHandler(menuHandler);
            fragment.setAuthHandler(authHandler);
        }
        return fragment;
    }
}
