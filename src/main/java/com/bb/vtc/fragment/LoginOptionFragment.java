/*
 * Entry screen offering a choice between client and driver login. The client button only shows a
 * toast, while the driver button pushes SignInUpFragment through addFragment. updateToolbar hides
 * the activity's right toolbar button while this screen is shown.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.vtc.R;

/**
 * This is login option fragment
 */
public class LoginOptionFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login_option, container, false);

        Button btnClient = view.findViewById(R.id.btn_client);
        btnClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("Login client");
            }
        });

        Button btnDriver = view.findViewById(R.id.btn_driver);
        btnDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInUpFragment fragment = new SignInUpFragment();
                addFragment(fragment);
            }
        });
        return view;
    }

    @Override
    public void updateToolbar() {
        // The toolbar is looked up on the host activity, so this returns early when the fragment
        // is not attached to an activity.
        if (activity == null) return;
        ImageButton rightButton = activity.findViewById(R.id.btn_toolbar_right);
        if (rightButton != null) {
            // INVISIBLE hides the button while keeping its space, so the toolbar layout does not
            // shift.
            rightButton.setVisibility(View.INVISIBLE);
        }
    }
}
