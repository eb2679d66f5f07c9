/*
 * Dialog activity that hosts the sign-in/sign-up fragment. It registers itself as both the
 * fragment's dialog handler and auth handler, so the fragment's login and logout calls end in
 * DialogActivity's set-result-and-finish methods.
 */
package com.bb.vtc.activity;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.vtc.fragment.SignInUpFragment;

public class LoginActivity extends DialogActivity {
    @Override
    protected BaseFragment getFragment() {
        SignInUpFragment signInUpFragment = new SignInUpFragment();
        signInUpFragment.setDialogActivityHandler(this);
        signInUpFragment.setAuthHandler(this);
        return signInUpFragment;
    }

    @Override
    public void onDismissDialog() {

    }
}
