/*
 * Gives the corelib dialog activity base its resource ids and a window with no title. It answers
 * auth and menu events by handing a result Intent back to the activity that started it and then
 * closing. Each of the four auth callbacks puts an "action" extra and passes
 * IAuthHandler.AUTH_REQUEST_CODE as the result code. selectMenuId puts "menu_id" and passes
 * IMenuHandler.MENU_REQUEST_CODE. The inherited toolbar field is filled each time a layout is set
 * and, failing that, lazily in getToolbar.
 */
package com.bb.vtc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Window;

import com.bb.corelib.activity.appcompat.BaseDialogActivity;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.corelib.handler.IOnBackPressListener;
import com.bb.corelib.menu.BaseMenu;
import com.bb.vtc.R;

import org.json.JSONObject;

public abstract class DialogActivity extends BaseDialogActivity implements IAuthHandler, IMenuHandler {
    @Override
    protected int getNavBackResId() {
        return R.mipmap.back;
    }

    @Override
    protected int getNavCloseResId() {
        return R.mipmap.close_black;
    }

    @Override
    protected int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getContainerResId() {
        return R.id.container;
    }

    @Override
    protected IOnBackPressListener getBackFragment() {
        return null;
    }

    @Override
    public void reloadMenu() {

    }

    @Override
    public void showDefaultScreen() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is added, so this
        // runs before super.onCreate and setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Goes through the override below, so the toolbar field is looked up right after this
        // layout is inflated.
        setContentView(R.layout.activity_dialog_base);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void doLogin() {
        // All four auth callbacks share one result code and differ only in the "action" extra, so
        // the caller must read that extra to tell them apart.
        Intent data = new Intent();
        data.putExtra("action", IAuthHandler.DO_LOGIN);
        setResult(IAuthHandler.AUTH_REQUEST_CODE, data);
        // The result set just above is delivered to the caller's onActivityResult when this
        // activity finishes.
        finish();
    }

    @Override
    public void loginDidFinished() {
        Intent data = new Intent();
        data.putExtra("action", IAuthHandler.LOGIN_DID_FINISHED);
        setResult(IAuthHandler.AUTH_REQUEST_CODE, data);
        finish();
    }

    @Override
    public void doLogout() {
        Intent data = new Intent();
        data.putExtra("action", IAuthHandler.DO_LOGOUT);
        setResult(IAuthHandler.AUTH_REQUEST_CODE, data);
        finish();
    }

    @Override
    public void logoutDidFinished() {
        Intent data = new Intent();
        data.putExtra("action", IAuthHandler.LOGOUT_DID_FINISHED);
        setResult(IAuthHandler.AUTH_REQUEST_CODE, data);
        finish();
    }

    @Override
    public void onSelectMenu(int position) {

    }

    @Override
    public void onSelectMenu(BaseMenu menu) {

    }

    @Override
    public void selectCurrentOrders(String selectedOrderId) {

    }

    @Override
    public void selectReservedOrders(String selectedOrderId) {

    }

    @Override
    public void selectAssignedOrder(JSONObject order) {

    }

    @Override
    public void selectMenuId(int menuId) {
        // The chosen menu id reaches the caller through the "menu_id" extra, and then the dialog
        // closes.
        Intent data = new Intent();
        data.putExtra("menu_id", menuId);
        setResult(IMenuHandler.MENU_REQUEST_CODE, data);
        finish();

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Re-read after every inflate so the cached toolbar always belongs to the current layout.
        toolbar = findViewById(getToolbarResId());
    }

    @Override
    public Toolbar getToolbar() {
        // Covers calls made before any layout was set. If the layout has no view with that id,
        // this still returns null.
        if (toolbar == null) {
            int id = getToolbarResId();
            toolbar = findViewById(id);
        }
        return toolbar;
    }
}
