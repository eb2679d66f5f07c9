/*
 * Dialog activity that hosts LoginOptionFragment without attaching any handler to it. Dismiss
 * notifications are ignored.
 */
package com.bb.vtc.activity;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.vtc.fragment.LoginOptionFragment;

public class LoginOptionActivity extends DialogActivity {
    @Override
    public void onDismissDialog() {

    }

    @Override
    protected BaseFragment getFragment() {
        return new LoginOptionFragment();
    }
}
