/*
 * Client-side map screen that hides the toolbar availability switch, checks the pending order
 * before it is sent, and keeps the order stored through BundleService in step with each user
 * choice. Each handler that changes the order first reloads it with loadSavedOrder, which also
 * writes it back to storage. The handler then applies its change and, for vehicle type, order type
 * and promo code, asks for a price only once the control panel reports that all addresses are
 * entered. Entering both full addresses stores them, hides the map pointer, disables validation
 * and draws the onward route. afterDrawingRoute then shows the route's distance and duration and
 * prices the order.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.View;

import com.bb.corelib.util.CollectionUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.dialog.PromoCodeListDialog;
import com.bb.vtc.service.BundleService;
import com.rm.rmswitch.RMSwitch;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MapClientFragment extends BaseMapClientFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The driver screen shows this switch and the client screen hides it; the null check
		// covers a toolbar without it.
		RMSwitch swtAvail = getToolbar().findViewById(R.id.swt_avail);
		if (swtAvail != null) {
			swtAvail.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isValidData() {
		// Fields are checked in the order order_type, payment_type_id, duration, distance. Only
		// the first missing one raises an alert, and ret then stays false. Duration and distance
		// also fail when the string is exactly "0".
		boolean ret = false;
		String strOrderType = JSONUtil.getString(order, "order_type");
		if (StringUtil.isNullOrEmpty(strOrderType)) {
			showAlert(getString(R.string.empty_order_type));
		} else {
			String strPaymentTypeId = JSONUtil.getString(order, "payment_type_id");
			if (StringUtil.isNullOrEmpty(strPaymentTypeId)) {
				showAlert(getString(R.string.empty_payment_type));
			} else {
				String strDuration = JSONUtil.getString(order, "duration");
				if (StringUtil.isNullOrEmpty(strDuration) || "0".equals(strDuration)) {
					showAlert(getString(R.string.empty_duration));
				} else {
					String strDistance = JSONUtil.getString(order, "distance");
					if (StringUtil.isNullOrEmpty(strDistance) || "0".equals(strDistance)) {
						showAlert(getString(R.string.empty_distance));
					} else {
						ret = true;
					}
				}
			}
			
		}
		return ret;
	}

	@Override
	protected void drawVehicles(List<JSONObject> vehicles) {
		// A null or empty list leaves the vehicles already drawn on the map; only a non-empty list
		// clears them and redraws.
		if (!CollectionUtil.isNullOrEmpty(vehicles)) {
			removeVehicles();
			for (JSONObject mCar : vehicles) {
				String vehicleTypeId = JSONUtil.getString(mCar, "vehicle_type_id");
				// A new BundleService looks up each car's icon from its vehicle type under the
				// "map_icon_url" key.
				String iconUrl = new BundleService(context).loadVehicleTypeIconUrl(vehicleTypeId, "map_icon_url");
				// The icon rotates only when the "changed" value is exactly "1".
				boolean rotateIcon  = JSONUtil.getString(mCar, "changed").equals("1");
				drawVehicle(mCar, iconUrl, rotateIcon);
			}
		}
	}


	@Override
	public void onSelectVehicleType(JSONObject vehicleType) {
		
		viewControlPanel.onSelectVehicleType(vehicleType);
		// The order is reloaded after the panel has taken the selection, and it is priced only
		// once every address is entered.
		order = loadSavedOrder();
		if (viewControlPanel.isAlreadyEnterAllAddresses()) {
			calculatePrice(order);
		}
	}

	@Override
	public void onSelectOrderType(boolean isAtDepartureTime, Date reservationTime, boolean isPackage) {
		viewControlPanel.displayOrderType(isAtDepartureTime, reservationTime, isPackage);
		order = loadSavedOrder();
		if (viewControlPanel.isAlreadyEnterAllAddresses()) {
			calculatePrice(order);
		}
	}

	@Override
	public void onShowInfoDriver() {
	}
	
	@Override
	public void onSelectPromoCode(String promoCode) {
		viewControlPanel.displayPromoCode(promoCode);
		order = loadSavedOrder();
		// The promo code is saved explicitly, because the save inside loadSavedOrder happened
		// before the code was put into the order.
		JSONUtil.put(order, "promo_code", promoCode);
		BundleService bundle = new BundleService(context);
		bundle.saveOrder(order);
		
		if (viewControlPanel.isAlreadyEnterAllAddresses()) {
			calculatePrice(order);
		}
	}
	
	@Override
	public void onShowPromoCode(String promoCode) {
		PromoCodeListDialog dialog = PromoCodeListDialog.newInstance(menuHandler, authHandler, this);
	    dialog.show(getFragmentManager(), PromoCodeListDialog.class.getName());
	}
	
	@Override
	public void onShowFullAddress(JSONObject fromAddress, JSONObject toAddress) {
		handleMapMoving = false;
		this.fromAddress = fromAddress;
		this.toAddress = toAddress;
		
		// Both addresses are kept in the fields and saved in the order before drawOnwardRoute;
		// afterDrawingRoute later reloads that order and prices it.
		order = loadSavedOrder();
		JSONUtil.put(order, "from_loc", fromAddress);
		JSONUtil.put(order, "to_loc", toAddress);
		BundleService bundle = new BundleService(context);
		bundle.saveOrder(order);
		
		viewControlPanel.displayFullAddress(fromAddress, toAddress);
		viewMapPointer.setVisibility(View.GONE);
		viewControlPanel.enabledValidate(false);
		drawOnwardRoute();
	}
	
	@Override
	public void onDeselectReturnAddress() {
		
	}

	@Override
	public void onShowReturnAddress(JSONObject returnAddress) {
		viewControlPanel.displayReturnAddress(returnAddress);
		order = loadSavedOrder();
		JSONUtil.put(order, "return_loc", returnAddress);
		new BundleService(context).saveOrder(order);
	}

	@Override
	public void onSelectAddress(JSONObject address) {
		
	}

	@Override
	public void selectAssignedOrder(JSONObject ass) {

	}

	@Override
	protected void onMapInitialized() {
		
	}
	

	@Override
	protected void afterDrawingRoute(long distance, long duration) {
		// The price is shown as null until calculatePrice runs, and distance and duration are
		// passed as strings, e.g. 12000 and 900 become "12000" and "900".
		viewControlPanel.displayPrice(null, String.valueOf(distance), String.valueOf(duration));
		order = loadSavedOrder();
		calculatePrice(order);
	}
	
	@Override
	public JSONObject loadSavedOrder() {
		// This relies on super setting the order field, since its return value is ignored. Every
		// load writes the order back to storage.
		super.loadSavedOrder();
		BundleService bundle = new BundleService(context);
		bundle.saveOrder(order);
		return order;
	}
}
