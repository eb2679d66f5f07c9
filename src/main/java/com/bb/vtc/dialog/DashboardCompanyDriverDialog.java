/*
 * Embedded dialog wrapping the dashboard page for a company that is also a driver; no menu or auth
 * handler is set.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.vtc.fragment.DashboardCompanyDriverFragment;

public class DashboardCompanyDriverDialog extends EmbeddedDialog{
    public static DashboardCompanyDriverDialog newInstance() {
        DashboardCompanyDriverDialog instance = new DashboardCompanyDriverDialog();
        return instance;
    }

    @Override
    public BaseFragment getFragment() {
        DashboardCompanyDriverFragment fragment = new DashboardCompanyDriverFragment();
        fragment.setEmbeddedDialogHandler(this);
        return fragment;
    }
}
