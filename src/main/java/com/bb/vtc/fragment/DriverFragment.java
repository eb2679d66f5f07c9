/*
 * Empty fragment base whose toolbar hook does nothing.
 */
package com.bb.vtc.fragment;

import com.bb.corelib.fragment.v4.BaseFragment;

public class DriverFragment extends BaseFragment {

    @Override
    public void updateToolbar() {
    }
}
