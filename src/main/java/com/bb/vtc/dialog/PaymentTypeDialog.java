/*
 * Embeds a PaymentTypeFragment behind a back-arrow close icon. newInstance stores the menu, auth
 * and control panel handlers, and getFragment passes all three, plus this dialog as
 * embedded-dialog handler, to a newly built fragment.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.R;
import com.bb.vtc.fragment.PaymentTypeFragment;
import com.bb.vtc.handler.IControlPanelHandler;

public class PaymentTypeDialog extends EmbeddedDialog {
    IControlPanelHandler controlPanelHandler;

    public static PaymentTypeDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler,
                                                IControlPanelHandler controlPanelHandler) {
        PaymentTypeDialog instance = new PaymentTypeDialog();
        instance.menuHandler = menuHandler;
        instance.authHandler = authHandler;
        instance.controlPanelHandler = controlPanelHandler;
        return instance;
    }

    /**
     * Shows the back-arrow resource for the close button in place of the base default.
     */
    @Override
    protected int getCloseResId() {
        return R.mipmap.nav_back;
    }

    @Override
    public BaseFragment getFragment() {
        PaymentTypeFragment fragment = new PaymentTypeFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setControlPanelHandler(controlPanelHandler);
        return fragment;
    }
}
