/*
 * Embeds a PromoCodeListFragment with a back-arrow close icon. newInstance stores the menu, auth
 * and control panel handlers, and getFragment wires all three and this dialog into a fresh
 * fragment.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.R;
import com.bb.vtc.fragment.PromoCodeListFragment;
import com.bb.vtc.handler.IControlPanelHandler;

public class PromoCodeListDialog extends EmbeddedDialog {
    /**
     * Declared here, while menuHandler and authHandler are inherited.
     */
    IControlPanelHandler controlPanelHandler;

    public static PromoCodeListDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler,
                                                  IControlPanelHandler controlPanelHandler) {
        PromoCodeListDialog instance = new PromoCodeListDialog();
        instance.menuHandler = menuHandler;
        instance.authHandler = authHandler;
        instance.controlPanelHandler = controlPanelHandler;
        return instance;
    }

    @Override
    public BaseFragment getFragment() {
        PromoCodeListFragment fragment = new PromoCodeListFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setControlPanelHandler(controlPanelHandler);
        return fragment;
    }

    /**
     * Replaces the base close icon with the back arrow.
     */
    @Override
    protected int getCloseResId() {
        return R.mipmap.nav_back;
    }
}
