/*
 * Driver order actions, from accepting and arriving at pickup to delivery and navigation, added to
 * the shared user actions.
 */
package com.bb.vtc.handler;

import com.google.android.gms.maps.model.LatLng;

public interface IDriverActionHandler extends IUserActionHandler {

	void startDelivery();
	
	void endDelivery();

	void ignoreOrder();

	void arrivePick();
	
	void validateDeliveryCode();
	
	void wazeToLocation(LatLng target);

	void acceptOrder();
}
