/*
 * Contract for a dialog-like host of BaseFragment pages: add or replace a fragment, optionally
 * with a tag and tab name. It also exposes the toolbar, dismisses with or without finishing the
 * activity, gets an onDismiss callback and hides the soft keyboard.
 */
package com.bb.corelib.handler;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.bb.corelib.fragment.v4.BaseFragment;

public interface IEmbeddedDialogHandler {
    void addFragment(BaseFragment fragment);
    void addFragment(BaseFragment fragment, String tag, String tabName);
    void replaceFragment(BaseFragment fragment);
    void replaceFragment(BaseFragment fragment, String tag, String tabName);

    Toolbar getToolbar();
    void dismiss(boolean finishActivity);
    void onDismiss();

    void hideSoftKeyBoardWhenLostFocusOn(EditText editText);
    void hideSoftKeyBoard();
}
