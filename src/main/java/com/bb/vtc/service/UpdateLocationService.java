/*
 * Resends the driver's stored location every 5 seconds. Each intent restarts one self-rescheduling
 * runnable on a Handler. The runnable reads the location saved through BundleService and posts it
 * with NetworkService, but only while the user is a driver.
 */
package com.bb.vtc.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.bb.corelib.util.LogUtil;
import com.google.android.gms.maps.model.LatLng;

public class UpdateLocationService extends IntentService {

  private Handler handler = new Handler();

  // Sends the saved location of a driver to the backend every 5 seconds
  private Runnable runnable = new Runnable() {
    @Override
    public void run() {
      BundleService bundleService = new BundleService(getApplicationContext());
      if (bundleService.isDriver()) {
        LogUtil.d(getClass(),"---> Updating location to backend ...");
        LatLng loc=bundleService.loadCurrentLocation();
        NetworkService networkService = new NetworkService(getApplicationContext());
        networkService.updateLocation(loc, null);
      }
      // The runnable reschedules itself even for non-drivers, so the loop keeps checking and
      // starts sending if the user becomes a driver.
      handler.postDelayed(this, 5 * 1000);
    }
  };

  public UpdateLocationService() {
    super("UpdateLocationService");
  }

  @Override
  protected void onHandleIntent(Intent workIntent) {
    // Removing first stops repeated intents from starting parallel loops. After each restart, the
    // first send happens 5 seconds later.
    handler.removeCallbacks(runnable);
    handler.postDelayed(runnable, 5 * 1000);
  }
}
