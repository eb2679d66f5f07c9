/*
 * Fragment that adds no behaviour to the base class, and its toolbar update does nothing.
 */
package com.bb.vtc.fragment;

public class TermConditionFragment extends com.bb.corelib.fragment.v4.BaseFragment {

    @Override
    public void updateToolbar() {
    }
}
