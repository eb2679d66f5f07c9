/*
 * Callbacks for starting an address edit and receiving the edited address data.
 */
package com.bb.vtc.handler;

import org.json.JSONObject;

public interface IAddressBookHandler {
	
	void onEditAddress(JSONObject address);

	void onAddressEdited(JSONObject data);
}
