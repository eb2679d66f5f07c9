/*
 * Gives the side screen its terms text. Clients and logged-out users get R.string.cgu, and
 * logged-in non-clients get R.string.cgs.
 */
package com.bb.vtc.activity;

import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;

public class SideActivity extends BaseSideActivity {
    @Override
    protected String getCguText() {
        BundleService bundleService = new BundleService(this.getApplicationContext());
        if (bundleService.isClient() || bundleService.isNotLoggedIn()) {
            return this.getString(R.string.cgu);
        } else {
            return this.getString(R.string.cgs);
        }
    }
}
