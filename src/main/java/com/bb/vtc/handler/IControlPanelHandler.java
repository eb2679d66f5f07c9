/*
 * Control-panel callbacks for building an order: options, vehicle type, card, promo code, payment,
 * company and timing. Address callbacks are inherited from IAddressHandler.
 */
package com.bb.vtc.handler;

import java.util.Date;

import org.json.JSONObject;

public interface IControlPanelHandler extends IAddressHandler {
	void onShowOrderOptions();
	
	void onChangeShowVehicleTypeOptions();
	
	void onReset();

	/**
	 * The asap flag, start time and department flag arrive together in one call.
	 */
	void onSelectOrderType(boolean asap, Date startTime, boolean forDepartment);
	
	void onShowOrderTypeOptions(boolean asap, Date date, boolean forDepartment);
	
	void onSelectCard(JSONObject card);

	void onSelectPromoCode(String promoCode);
	
	void onShowPromoCode(String promoCode);
	
	void onSelectPaymentType(JSONObject gateway);
	
	void onSelectCompany(JSONObject company);
	
	void onShowPaymentType();
	
	void onShowInfoDriver();

	void onShowSelectCompany(JSONObject company);

	void onSelectVehicleType(JSONObject vehicle);

	void onEnterOrderOptions();

}
