/*
 * Embedded dialog that shows the trip map, in its client or driver form depending on the stored
 * user, and reports to the current-order handler on dismiss whether the order finished.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.vtc.R;
import com.bb.vtc.fragment.MapTripClientFragment;
import com.bb.vtc.fragment.MapTripDriverFragment;
import com.bb.vtc.fragment.MapTripFragment;
import com.bb.vtc.handler.ICurrentOrderHandler;
import com.bb.vtc.service.BundleService;

public class MapTripDialog extends EmbeddedDialog {
    ICurrentOrderHandler currentOrderHandler;
    /**
     * Kept so onDismiss can ask the page whether the order finished; it is set only in
     * getFragment.
     */
    MapTripFragment fragment;

    public static MapTripDialog newInstance(IMenuHandler menuHandler, IAuthHandler authHandler, ICurrentOrderHandler currentOrderHandler) {
        MapTripDialog dialog = new MapTripDialog();
        dialog.menuHandler = menuHandler;
        dialog.authHandler = authHandler;
        dialog.currentOrderHandler = currentOrderHandler;

        return dialog;
    }

    @Override
    public BaseFragment getFragment() {
        BundleService bundleService = new BundleService(getContext());
        // Any user that is not a client gets the driver map page.
        if (bundleService.isClient()) {
            fragment = new MapTripClientFragment();
        } else {
            fragment = new MapTripDriverFragment();
        }
        fragment.setEmbeddedDialogHandler(this);
        fragment.setMenuHandler(menuHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setCurrentOrderHandler(currentOrderHandler);
        return fragment;
    }

    @Override
    protected int getCloseResId() {
        // The close control shows a back arrow instead of the close icon.
        return R.mipmap.nav_back;
    }

    /**
     * Reports the order state before super.onDismiss notifies the menu handler; this needs
     * getFragment to have run so that fragment is set.
     */
    @Override
    public void onDismiss() {
        if (currentOrderHandler != null) {
            currentOrderHandler.resumeHandlingOrder(fragment.isOrderFinished());
        }
        super.onDismiss();
    }
}
