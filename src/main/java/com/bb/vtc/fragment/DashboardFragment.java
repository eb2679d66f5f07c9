package com.bb.vtc.fragment;

import com.bb.corelib.fragment.v4.BaseFragment;

/**
 * This is the parent dashboard fragment
 */
public class DashboardFragment extends BaseFragment {

    /**
     * Empty by default, so subclasses that leave the toolbar unchanged inherit this.
     */
    @Override
    public void updateToolbar() {

    }
}
