/*
 * Shared base for the app's embedded dialogs; it supplies layout, toolbar, icon and container
 * resource ids to BaseEmbeddedDialog, while subclasses supply the page through getFragment.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.dialog.v4.BaseEmbeddedDialog;
import com.bb.vtc.R;
import com.bb.vtc.util.BaseOrderUtil;

import org.json.JSONObject;

public abstract class EmbeddedDialog extends BaseEmbeddedDialog {

    @Override
    protected int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavBackResId() {
        return R.mipmap.nav_back;
    }

    @Override
    protected int getCloseResId() {
        return R.mipmap.nav_close;
    }

    @Override
    protected int getTitleResId() {
        // Returning 0 means no title resource id is given.
        return 0;
    }

    @Override
    protected int getFragmentContentResId() {
        return R.id.fragment_content;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_embedded;
    }

    /**
     * Tells the menu handler the dialog is gone; subclasses that override this call super to keep
     * that notice.
     */
    @Override
    public void onDismiss() {
        if (menuHandler != null) {
            menuHandler.onDismissDialog();
        }
    }

    /**
     * Only shows the message while the dialog is attached, since it needs a context and the view.
     */
    public void showTopMessage(JSONObject order) {
        if (isAdded()) {
            BaseOrderUtil.showTopMessage(order, getContext(), view, menuHandler);
        }
    }
}
