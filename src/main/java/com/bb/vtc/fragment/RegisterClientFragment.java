/*
 * Sets up the client step of the shared registration flow: it supplies this screen's layout, adds
 * no controls of its own, names the completion fragment that follows it, and styles the toolbar.
 */
package com.bb.vtc.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.bb.vtc.R;

public class RegisterClientFragment extends BaseRegisterClientFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_register_client;
    }

    @Override
    protected void initControls() {

    }

    /**
     * Each call returns a new completion fragment, so the base flow never reuses an old instance.
     */
    @Override
    protected BaseRegisterClientCompleteFragment getNextFragment() {
        return new RegisterClientCompleteFragment();
    }

    @Override
    public void updateToolbar() {
        // Hides the keyboard first so it does not stay open over the white toolbar and logo.
        hideSoftKeyboard();
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            ImageView imvLogo = toolbar.findViewById(R.id.toolbar_logo);
            if (imvLogo != null) {
                imvLogo.setVisibility(View.VISIBLE);
            }
        }
    }
}
