/*
 * Callback that reports a changed vehicle type id.
 */
package com.bb.vtc.handler;

public interface IUserMapHandler {
	void onChangedVehicleTypeId(String vehicleTypeId);
}
