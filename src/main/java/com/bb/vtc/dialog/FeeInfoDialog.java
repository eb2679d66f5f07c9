/*
 * Embedded dialog that shows a fee information page for the given list of fee strings.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.fragment.FeeInfoFragment;

import java.util.List;

public class FeeInfoDialog extends EmbeddedDialog {
    List<String> feeList;

    public static FeeInfoDialog newInstance(List<String> feeList, IMenuHandler menuHandler, IAuthHandler authHandler) {
        FeeInfoDialog dialog = new FeeInfoDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        // The list is handed to the fragment unchanged in getFragment.
        dialog.feeList = feeList;

        return dialog;
    }

    @Override
    public BaseFragment getFragment() {
        FeeInfoFragment fragment = new FeeInfoFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setFeeList(feeList);
        return fragment;
    }
}
