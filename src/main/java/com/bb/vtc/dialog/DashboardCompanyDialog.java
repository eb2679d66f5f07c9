/*
 * Embedded dialog wrapping the company dashboard page; only the dialog handler is passed on, with
 * no menu or auth handler.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.vtc.fragment.DashboardCompanyFragment;

public class DashboardCompanyDialog extends EmbeddedDialog{
    public static DashboardCompanyDialog newInstance() {
        DashboardCompanyDialog instance = new DashboardCompanyDialog();
        return instance;
    }

    @Override
    public BaseFragment getFragment() {
        DashboardCompanyFragment fragment = new DashboardCompanyFragment();
        fragment.setEmbeddedDialogHandler(this);
        return fragment;
    }
}
