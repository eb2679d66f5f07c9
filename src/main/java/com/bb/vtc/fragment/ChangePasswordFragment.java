/*
 * Inflates the static driver change-password layout with no bound views or logic, and overrides
 * updateToolbar with an empty body so the toolbar is left unchanged.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.vtc.R;

public class ChangePasswordFragment extends com.bb.corelib.fragment.v4.BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_driver_change_password, container, false);
    }

    @Override
    public void updateToolbar() {

    }
}
