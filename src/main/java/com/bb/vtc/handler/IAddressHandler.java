/*
 * Callbacks for choosing departure, destination and return addresses, showing them, and validating
 * the departure or all addresses.
 */
package com.bb.vtc.handler;

import org.json.JSONObject;

public interface IAddressHandler {
	
	void onSelectFromAddress(JSONObject address);

	void onSelectToAddress(JSONObject address);

	void onDeselectReturnAddress();
	
	void onSelectReturnAddress(JSONObject returnAddress);
	
	void onShowFullAddress(JSONObject fromAddress, JSONObject toAddress);

	void onShowReturnAddress(JSONObject returnAddress);

	void onSelectAddress(JSONObject address);

	void onValidateAllAddresses();

	void onValidateDeparture();
}
