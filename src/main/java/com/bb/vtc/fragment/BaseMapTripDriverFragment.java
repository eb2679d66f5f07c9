/*
 * Sets up the driver's map screen and keeps it centred on the device and the driver's vehicle.
 * initMap creates the map view, and the map itself becomes usable only inside the onMapReady
 * callback, where location permission is checked. With permission, the camera moves to the current
 * position. Without it, permission is requested and onRequestPermissionsResult repeats that setup
 * on the same map. The first my-location fix is saved through BundleService and, for drivers, sent
 * to the server. drawDriver reads the saved fix back together with vehicleIconUrl, which
 * onActivityCreated loads. updateToolbar shows a navigation button only while the order's status
 * bits mark it as heading to pickup or under way.
 */
package com.bb.vtc.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public abstract class BaseMapTripDriverFragment extends MapTripFragment {

    /**
     * Map icon URL of the driver's default vehicle type, filled in by loadVehicleIconUrl; while it
     * is null or empty drawDriver draws nothing and returns false.
     */
    protected String vehicleIconUrl;

    protected boolean alreadyCancelled;

    protected boolean alreadyCompleted;

    @Override
    public void onMapStartZoom() {
    }

    /**
     * The MapView is created and resumed directly from the saved state; the map field is only
     * assigned once getMapAsync delivers it, so code that uses map must run from that callback or
     * later.
     */
    @Override
    protected void initMap(View view, Bundle savedInstanceState) {
        mapView = view.findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        try {
            // Prepares the Maps classes such as CameraUpdateFactory before use; a failure is only
            // logged and setup carries on.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both services are created once and captured by every listener below, so all location
        // callbacks share these instances.
        final BundleService bundleService = new BundleService(context);
        final NetworkService networkService = new NetworkService(context);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setScrollGesturesEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setZoomGesturesEnabled(true);

                // Both fine and coarse permission must be granted; if either is missing the
                // request below is made and setup resumes in onRequestPermissionsResult. The two
                // listeners registered after this block are set up in either case.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(false);

                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);

                    // With enabledOnly set to true, only an enabled provider that matches fine
                    // accuracy is returned, otherwise null; with no provider the camera is not
                    // moved, but onMapInitialized still runs.
                    String provider = locationManager.getBestProvider(criteria, true);
                    if (!StringUtil.isNullOrEmpty(provider)) {
                        Location location = locationManager.getLastKnownLocation (provider);
                        // With no cached fix, a single update is requested on the main looper so
                        // the callback can touch the map. It saves the fix, centres on it, then
                        // drawDriver redraws the vehicle at that same saved point.
                        if (location == null) {
                            locationManager.requestSingleUpdate(criteria, new LocationListener() {
                                public void onLocationChanged(Location location) {
                                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                    bundleService.saveCurrentLocation(latLng);
                                    moveCameraTo(latLng);

                                    //Move vehicle if need
                                    drawDriver();
                                }

                                @Override
                                public void onStatusChanged(String provider, int status, Bundle extras) {
                                }

                                @Override
                                public void onProviderEnabled(String provider) {
                                }

                                @Override
                                public void onProviderDisabled(String provider) {
                                }

                            }, getActivity().getMainLooper());
                        } else {
                            // A cached fix only centres the camera; unlike a fresh update it is
                            // neither saved nor used to draw the vehicle.
                            moveCameraTo(new LatLng(location.getLatitude(), location.getLongitude()));
                        }
                    }

                    // On this path onMapInitialized is called here; when permission has to be
                    // requested, it is called from onRequestPermissionsResult instead.
                    onMapInitialized();
                } else
                    BaseMapTripDriverFragment.this.requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_CODE_LOCATION);

                // Only the first fix is acted on while isFirstUpdate is true: it is saved, sent
                // with updateLocation for drivers, and centred on. Later fixes pass through
                // without effect.
                map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        if (isFirstUpdate) {
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            //Save current location
                            bundleService.saveCurrentLocation(latLng);
                            if (bundleService.isDriver())
                                networkService.updateLocation(latLng, null);

                            if (map != null) {
                                //Move vehicle if need
                                if (!drawDriver())
                                    moveCameraTo(latLng);

                                currentLoc = latLng;
                            }

                            // Cleared even when map is null, so that fix is not handled twice.
                            isFirstUpdate = false;
                        }
                    }
                });

                // Each time the camera settles, its target becomes currentLoc unless
                // stopHandlingCameraMove is set; onMapEndMove is skipped once the fragment is no
                // longer attached.
                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        if (!stopHandlingCameraMove) {
                            currentLoc = map.getCameraPosition().target;

                            if (isAdded())
                                onMapEndMove(currentLoc);
                        }
                    }
                });
            }
        });
    }

    /**
     * Expects exactly two results, both granted, in the order of the request. It then repeats
     * initMap's centring, but a fresh fix here only animates the camera to ZOOM_LEVEL and is not
     * saved or drawn. Any other outcome shows the no_map_permission alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (grantResults.length == 2 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // Relies on map being set, since the request is only issued from inside
                    // onMapReady.
                    map.setMyLocationEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(false);

                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);

                    String provider = locationManager.getBestProvider(criteria, true);
                    if (!StringUtil.isNullOrEmpty(provider)) {
                        Location location = locationManager.getLastKnownLocation (provider);
                        if (location == null) {
                            locationManager.requestSingleUpdate(criteria, new LocationListener() {
                                public void onLocationChanged(Location location) {
                                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                            new LatLng(location.getLatitude(), location.getLongitude()), Constant.ZOOM_LEVEL));
                                }

                                @Override
                                public void onStatusChanged(String provider, int status, Bundle extras) {
                                }

                                @Override
                                public void onProviderEnabled(String provider) {
                                }

                                @Override
                                public void onProviderDisabled(String provider) {
                                }
                            }, getActivity().getMainLooper());
                        } else {
                            moveCameraTo(new LatLng(location.getLatitude(), location.getLongitude()));
                        }
                    } //if (!StringUtil.isNullOrEmpty(provider))

                    onMapInitialized();
                } catch(SecurityException e) {
                    e.printStackTrace();
                }
            } else
                showAlert(getString(R.string.no_map_permission));
        }
    }

    /**
     * Draws the vehicle at the saved current location, passing the saved last location to
     * drawVehicle, and centres there. It returns true only when an icon URL exists and driver
     * tracking is enabled in Configuration. The local currentLoc shadows the inherited field,
     * which is left unchanged.
     */
    @Override
    protected boolean drawDriver() {
        boolean result = false;
        if (!StringUtil.isNullOrEmpty(vehicleIconUrl)) {
            BundleService bundleService = new BundleService(context);
            LatLng currentLoc = bundleService.loadCurrentLocation();
            if (Configuration.getInstance(context).driverTrackingEnabled()) {
                LatLng lastLoc = bundleService.loadLastLocation();

                drawVehicle(currentLoc, lastLoc, vehicleIconUrl, true);
                moveCameraTo(currentLoc);

                result = true;
            }
        }

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadVehicleIconUrl();
    }

    /**
     * Looks up map_icon_url for the vehicle_type_id of the stored default vehicle; a null or empty
     * vehicle leaves vehicleIconUrl as it was.
     */
    protected void loadVehicleIconUrl() {
        //Check if vehicle type is changed
        BundleService bundleService = new BundleService(context);
        JSONObject vehicle = bundleService.loadDriverDefaultVehicle();
        if (vehicle != null && vehicle.length() > 0) {
            String vehicleTypeId = JSONUtil.getString(vehicle, "vehicle_type_id");
            vehicleIconUrl = bundleService.loadVehicleTypeIconUrl(vehicleTypeId, "map_icon_url");
        }
    }

    /**
     * The order status is a bit mask, and parseInt throws if it is not an integer string. The
     * button shows when TO_PICK is set without AT_PICK, or STARTED without ENDED. For example,
     * TO_PICK together with AT_PICK hides it unless STARTED is also set and ENDED is not.
     */
    @Override
    public void updateToolbar() {
        Toolbar toolbar = getToolbar();
        ImageButton imbButton = null;
        if (toolbar != null)
            imbButton = toolbar.findViewById(R.id.btn_toolbar_right);

        if (imbButton != null) {
            String status = JSONUtil.getString(order, "status");
            int statusVal = Integer.parseInt(status);
            boolean alreadyToPick = false;
            if ((statusVal & Constant.ORDER_STATUS_TO_PICK) > 0 && (statusVal & Constant.ORDER_STATUS_AT_PICK) == 0)
                alreadyToPick = true;

            boolean alreadyStart = false;
            if ((statusVal & Constant.ORDER_STATUS_STARTED) > 0 && (statusVal & Constant.ORDER_STATUS_ENDED) == 0)
                alreadyStart = true;

            if (alreadyToPick || alreadyStart) {
                imbButton.setVisibility(View.VISIBLE);
                imbButton.setImageResource(R.mipmap.waze);
                // Clicking hands the current order to the activity's toWaze, which needs the host
                // activity to be a SideActivity.
                imbButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SideActivity) activity).toWaze(order);
                    }
                });
            } else
                imbButton.setVisibility(View.INVISIBLE);
        }
    }
}
