/*
 * Builds the side-menu entries for the current user's role and picks which entry opens by default.
 * loadMenus creates every candidate item, then adds a role-specific subset in a fixed order, with
 * separators between groups. getDefaultMenu returns a new item for the default screen, and
 * getDefaultMenuPosition returns that item's index in the list. Each method reads the login state
 * through a new BundleService, and all three must agree on role order.
 */
package com.bb.vtc.model;

import android.content.Context;

import com.bb.corelib.menu.BaseMenu;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class Menu extends BaseMenu {

    public Menu() {

    }

    /**
     * Adds the normal and selected text colour resources to the name, function id and icon
     * resources passed to the superclass.
     */
    public Menu(String name, int funcID, int resID, int selectedresID, int textColorRes, int textColorSelected) {
        super(name, funcID, resID, selectedresID);
        this.textColorRes = textColorRes;
        this.selectedTextColorRes = textColorSelected;
    }

    /**
     * Builds a separator entry, which takes up an index like any other item.
     */
    public Menu(boolean sep) {
        this.isSeparator = sep;
    }

    public Menu(String name){
        super(name);
    }

    public Menu(int functionId) {
        super(functionId);
    }

    public Menu(String name, int functionId) {
        super(name, functionId);
    }

    public Menu(String name, int functionId, int iconRes) {
        super(name, functionId, iconRes);
    }

    public static BaseMenu getDefaultMenu(Context context){
        BundleService bundleService = new BundleService(context);
        // Logged-out users and clients start on the new-order map, drivers start on their
        // current-order map, and everyone else starts on the dashboard.
        if (bundleService.isNotLoggedIn() || bundleService.isClient()) {
            //From Map (new order)
            return new Menu(context.getString(R.string.mn_new_order), Constant.MENU_ID_MAP_CLIENT);
        } else if (bundleService.isDriver()) {
            //From Map (current driver's order)
            return new Menu(context.getString(R.string.mn_current_order), Constant.MENU_ID_MAP_DRIVER);
        } else {
            return new Menu(context.getString(R.string.mn_dashboard), Constant.MENU_ID_DASHBOARD);
        }
    }

    /**
     * Driver lists start with profile, separator, dashboard, driver map, so index 3 is the map.
     * Company-not-driver and beneficiary lists have the dashboard at 0. Client and logged-out
     * lists have the new-order map at 2.
     */
    public static int getDefaultMenuPosition(Context context){
        BundleService bundleService = new BundleService(context);
        //position of the default menu (map or dashboard) in the list built by loadMenus
        if (!bundleService.isClient() && bundleService.isDriver())
            return 3;
        else if (bundleService.isCompanyNotDriver() || bundleService.isBeneficiary())
            return 0;
        else
            return 2;
    }

    public static List<BaseMenu> loadMenus(Context context) {
		// The order of the adds fixes each entry's index. getDefaultMenuPosition hardcodes 0, 2
		// and 3, so reordering the entries means updating that method too.
		List<BaseMenu> menus = new ArrayList<BaseMenu>();

        //profile
        BaseMenu profileMenu = new Menu(context.getString(R.string.mn_my_profile), Constant.MENU_ID_PROFILE);

        //order history
        BaseMenu orderHistoryMenu = new Menu(context.getString(R.string.mn_my_orders), Constant.MENU_ID_HISTORY);

        //common menus
        BaseMenu clientNotifyMenu = new Menu(context.getString(R.string.mn_notices), Constant.MENU_ID_NOTICE);
        BaseMenu shareMenu = new Menu(context.getString(R.string.mn_share), Constant.MENU_ID_SHARE);
        BaseMenu contactMenu = new Menu(context.getString(R.string.mn_contact_us), Constant.MENU_ID_CONTACT_US);
        BaseMenu clientLogoutMenu = new Menu(context.getString(R.string.mn_logout), Constant.MENU_ID_LOGOUT);
        BaseMenu clientLoginMenu = new Menu(context.getString(R.string.mn_login), Constant.MENU_ID_LOGIN);

        //client menu
        BaseMenu clientOrderMapMenu = new Menu(context.getString(R.string.mn_new_order), Constant.MENU_ID_MAP_CLIENT);
        BaseMenu clientCurrentOrdersMenu = new Menu(context.getString(R.string.mn_current_orders), Constant.MENU_ID_CURRENT_ORDERS);

        //driver menu
        BaseMenu driverWorkMapMenu = new Menu(context.getString(R.string.mn_current_order), Constant.MENU_ID_MAP_DRIVER);
        BaseMenu driverAcceptOrdersMenu = new Menu(context.getString(R.string.mn_upcoming_booking), Constant.MENU_ID_RESERVED_ORDERS);
        BaseMenu driverVehiclesMenu = new Menu(context.getString(R.string.mn_vehicles), Constant.MENU_ID_VEHICLE);
        BaseMenu dashboardMenu = new Menu(context.getString(R.string.mn_dashboard), Constant.MENU_ID_DASHBOARD);

		// The branches are tested in order, so a user for whom isClient holds gets the client list
		// even if a later check would also match.
		BundleService bundleService = new BundleService(context);
		if (bundleService.isClient()) {

			// Ten entries, with the new-order map at index 2 after the profile entry and a
			// separator.
			menus.add(profileMenu);
			menus.add(new Menu(true));
            menus.add(clientOrderMapMenu);
            menus.add(clientCurrentOrdersMenu);
			menus.add(orderHistoryMenu);
            menus.add(new Menu(true));
            menus.add(clientNotifyMenu);
            menus.add(contactMenu);
            menus.add(shareMenu);
			menus.add(clientLogoutMenu);

		}else if (bundleService.isAutoEnterpreneur() || bundleService.isDriverInCompany()){

			// Twelve entries: profile, separator, dashboard, driver map, upcoming bookings,
			// vehicles, history, separator, notices, contact, share, logout.
			menus.add(profileMenu);
			menus.add(new Menu(true));
            menus.add(dashboardMenu);
            menus.add(driverWorkMapMenu);
            menus.add(driverAcceptOrdersMenu);
            menus.add(driverVehiclesMenu);
			menus.add(orderHistoryMenu);
            menus.add(new Menu(true));
            menus.add(clientNotifyMenu);
            menus.add(contactMenu);
            menus.add(shareMenu);
			menus.add(clientLogoutMenu);

		} else if (bundleService.isCompanyAndDriver()){

			// Same sequence as the previous branch, so the driver map stays at index 3.
			menus.add(profileMenu);
			menus.add(new Menu(true));
            menus.add(dashboardMenu);
            menus.add(driverWorkMapMenu);
            menus.add(driverAcceptOrdersMenu);
            menus.add(driverVehiclesMenu);
			menus.add(orderHistoryMenu);
			menus.add(new Menu(true));
            menus.add(clientNotifyMenu);
            menus.add(contactMenu);
            menus.add(shareMenu);
			menus.add(clientLogoutMenu);

		} else if (bundleService.isCompanyNotDriver() || bundleService.isBeneficiary()) {
			// No profile or map entries, so the dashboard comes first.
			menus.add(dashboardMenu);
			menus.add(new Menu(true));
			menus.add(clientNotifyMenu);
			menus.add(contactMenu);
			menus.add(shareMenu);
			menus.add(clientLogoutMenu);
		} else {
		    //NOT log in
			menus.add(clientLoginMenu);
            menus.add(new Menu(true));
            menus.add(clientOrderMapMenu);
			menus.add(new Menu(true));
			menus.add(contactMenu);
			menus.add(shareMenu);
		}

		return menus;
	}
}
