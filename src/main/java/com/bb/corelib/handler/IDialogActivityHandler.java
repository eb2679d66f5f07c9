/*
 * Host operations for fragments: toolbar access, adding fragments with or without a tag, and
 * dismissal.
 */
package com.bb.corelib.handler;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

public interface IDialogActivityHandler {

    Toolbar getToolbar();
    void addFragment(Fragment fragment);
    void addFragment(Fragment fragment, String tag);
    /**
     * The flag chooses whether dismissal also finishes the activity.
     */
    void dismiss(boolean finishActivity);

}
