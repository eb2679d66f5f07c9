/*
 * Menu host contract: reload the menu, show the default screen, handle a selection by id or by
 * BaseMenu, and open orders by name or by JSON data.
 */
package com.bb.corelib.handler;

import com.bb.corelib.menu.BaseMenu;

import org.json.JSONObject;

public interface IMenuHandler {
    // =========================
    // Constants
    // =========================
    int MENU_REQUEST_CODE = 2000;

    // =========================
    // Public Methods
    // =========================
    void reloadMenu();

    void showDefaultScreen();

    void onSelectMenu(int menuId);
    void onSelectMenu(BaseMenu menu);

    void selectMenuId(int menuId);

    void selectCurrentOrders(String orderName);

    void selectReservedOrders(String orderName);

    void selectAssignedOrder(JSONObject orderData);

    void onDismissDialog();

}
