/*
 * Tracks the device's position for the driver app. init registers one listener with each enabled
 * provider, GPS and network, and right away sends the freshest last known fix: it stores the fix
 * through BundleService and sends it through NetworkService. clean unregisters that listener. It
 * must follow init on the same instance, because init sets the manager and listener fields that
 * clean uses. When neither provider is enabled, init registers nothing and can at most show a
 * dialog.
 */
package com.bb.vtc.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;

import com.bb.corelib.dialog.v4.MessageDialog;
import com.bb.corelib.util.LogUtil;
import com.bb.vtc.R;
import com.google.android.gms.maps.model.LatLng;

public class DriverLocationManager {

    /**
     * One listener is shared by both providers, so a single removeUpdates call in clean detaches
     * it from all of them.
     */
    LocationListener locationListener;
    LocationManager locationManager;
    Context context;

    // The minimum distance to change Updates in meters
    public static final float LOCATION_REFRESH_DISTANCE = 5;//m

    // The minimum time between updates in milliseconds
    public static final long LOCATION_REFRESH_TIME = 5 * 1000;

    /**
     * A SecurityException is swallowed here, so teardown never throws when permission is missing.
     */
    public void clean() {
        try {
            locationManager.removeUpdates(locationListener);
        } catch (SecurityException ex) {
        }
    }

    public void init(Context context, boolean isSilent, FragmentManager fm) {
        this.context = context;
        locationListener = new DriverLocationListener(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With no provider enabled, the dialog appears only when the caller is not silent and
        // passed a FragmentManager. Otherwise init returns without doing any location work.
        if (!isGPSEnabled && !isNetworkEnabled) {
            // no location provider is enabled
            if (!isSilent && fm != null) {
                MessageDialog dialog = MessageDialog.newInstance(context.getString(R.string.app_name),
                        context.getString(R.string.location_service_not_available));
                dialog.show(fm, "");
            }
        } else {
            Location locGPS = null;
            Location locNW = null;
            //get the location by gps
            if (isGPSEnabled) {
                // Both fine and coarse permission must be granted. If either is missing, this
                // provider is skipped and its last known fix stays null.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Updates go to DriverLocationListener with the 5 second and 5 metre
                        // thresholds defined above.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, locationListener);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                    LogUtil.d(getClass(), "LOC GPS Enabled");
                    if (locationManager != null) {
                        locGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
            }
            //get the location from Network Provider
            if (isNetworkEnabled) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, locationListener);
                        LogUtil.d(getClass(), "LOC Network Enabled");
                        if (locationManager != null) {
                            locNW = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    } catch (SecurityException e) {
                    }
                }
            }
            // Picks the newer fix by timestamp, and on equal times the network fix wins. For
            // example, GPS at time 1000 and network at 1000 gives the network fix, while GPS at
            // 1001 gives the GPS fix.
            Location loc = null;
            if (locGPS == null && locNW != null) {
                loc = locNW;
            } else if (locGPS != null && locNW == null) {
                loc = locGPS;
            } else if (locGPS != null && locNW != null) {
                if (locGPS.getTime() > locNW.getTime()) {
                    loc = locGPS;
                } else {
                    loc = locNW;
                }
            }
            // When neither provider has a last known fix, nothing is saved or sent here, but the
            // update registrations above stay active.
            if (loc != null) {
                LatLng actualLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
                // UpdateLocationService reads this saved copy back to resend it every 5 seconds.
                // The server is also told once right now, with no result handler.
                new BundleService(context).saveCurrentLocation(actualLocation);
                NetworkService networkService = new NetworkService(context);
                networkService.updateLocation(actualLocation, null);
            }
        }
    }

}
