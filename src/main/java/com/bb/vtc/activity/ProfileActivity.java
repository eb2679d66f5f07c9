/*
 * Dialog activity that picks the client or the driver profile fragment from the role stored in
 * BundleService. It then registers itself as that fragment's dialog and auth handler, so auth
 * events finish this activity with a result.
 */
package com.bb.vtc.activity;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.vtc.fragment.ProfileClientFragment;
import com.bb.vtc.fragment.ProfileDriverFragment;
import com.bb.vtc.service.BundleService;

public class ProfileActivity extends DialogActivity {
    @Override
    protected BaseFragment getFragment() {
        BaseFragment fragment;
        BundleService bundleService = new BundleService(this.getApplicationContext());
        // Any state in which isClient is false, whatever its cause, gets the driver fragment.
        if (bundleService.isClient()) {
            fragment = new ProfileClientFragment();
        } else {
            fragment = new ProfileDriverFragment();
        }
        fragment.setDialogActivityHandler(this);
        fragment.setAuthHandler(this);
        return fragment;
    }

    @Override
    public void onDismissDialog() {

    }
}
