/*
 * Receives platform location updates and, when the stored user is a driver, saves each fix locally
 * and sends it to the backend. A new BundleService is made for each update to check the role and
 * save the location, while one NetworkService is made on the first driver update and then reused.
 * The backend call reports through a result handler, which records the time of each successful
 * upload and only logs failures. The provider and status callbacks do nothing.
 */
package com.bb.vtc.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.LogUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Date;

public class DriverLocationListener implements LocationListener {
	
	Context context;
	/**
	 * Set only in the result handler after a successful upload, and null until then.
	 */
	Date lastUpdateLocation = null;
	/**
	 * Created on the first driver update and reused for later ones.
	 */
	NetworkService service;

	public DriverLocationListener(Context context) {
		this.context = context;
	}

	@Override
	public void onLocationChanged(Location location) {
		LogUtil.d(getClass(), "onLocationChanged : " + location.getLatitude()
				+ ", " + location.getLongitude());
		// Made again on every update, so the driver check reflects the role stored at that moment.
		BundleService bundleService = new BundleService(context);
		if (bundleService.isDriver()) {
			LogUtil.d(getClass(),
					"It is a driver. So send update location to backend");
			LatLng loc = new LatLng(location.getLatitude(),
					location.getLongitude());
			bundleService.saveCurrentLocation(loc);
			if (service == null) {
				service = new NetworkService(context);
			}
			service.updateLocation(loc, new IServiceResultHandler() {
				
				@Override
				public void onReceiveResult(ServiceResult serviceResult) {
					if (!serviceResult.containsErrorOrFailure()) {
						LogUtil.d(getClass(),
								"Update location to backend successfully");
						// A failed upload leaves the previous time in place.
						lastUpdateLocation = Calendar.getInstance().getTime();
					} else {
						LogUtil.d(getClass(),
								"Update location to backend failed " + serviceResult.toString());
					}
				}
			});
		} else {
			LogUtil.d(getClass(),
					"Not a driver. So no update location to backend");
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
