/*
 * Base for the client's trip map. The left button cancels the order and is shown only on a live
 * map, not a static one. When the map is ready, a live map shows the onward route in blue and the
 * return route in red, draws the driver's vehicle from the order and checks the order status. A
 * static map instead draws the trip through its saved locations and fits the camera around them.
 * drawVehicle keeps the last driver info it saw, so each call can tell whether the driver has
 * moved.
 */
package com.bb.vtc.fragment;

import android.view.View;

import com.bb.corelib.util.CollectionUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.DataUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseMapTripClientFragment extends MapTripFragment {
    @Override
    protected void initControls() {
        super.initControls();
        if (!staticMap) {
            btnLeft.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMapStartZoom() {

    }

    @Override
    protected void handleLeftButton() {
        cancelOrder();
    }

    @Override
    protected void handleRightButton() {
    }

    @Override
    protected void onMapInitialized() {
        if (!staticMap) {
            showOnwardRoute(R.color.blue);
            showReturnRoute(R.color.red);

            // Draw vehicle, vehicle marker
            drawVehicle();

            checkOrderStatus();
        } else {
            drawTrip();
        }
    }

    protected void drawTrip() {
        // With fewer than two locations only the plain routes are shown. With n locations, n−1
        // segments are drawn; for 4 locations these are 0→1, 1→2 and 2→3. isBusy is cleared when
        // the segment with index n−2 finishes drawing.
        JSONObject trip = JSONUtil.getJSONObject(order, "trip");
        final List<JSONObject> locations = JSONUtil.getJSONObjectList(trip, "locations");
        if (!CollectionUtil.isNullOrEmpty(locations)) {
            List<LatLng> points = new ArrayList<>();
            JSONObject fromPoint, toPoint;
            LatLng fromLoc, toLoc;
            if (locations.size() <= 1) {
                showOnwardRoute(R.color.blue);
                showReturnRoute(R.color.red);
            } else {
                for (int i = 0; i < locations.size() - 1; i++) {
                    fromPoint = locations.get(i);
                    toPoint = locations.get(i + 1);
                    final int index = i;
                    fromLoc = DataUtil.getLocation(fromPoint, "lat", "lng");
                    toLoc = DataUtil.getLocation(toPoint, "lat", "lng");
                    // Only the start of each segment is collected, so the last location is never
                    // added; this.toLoc is appended instead when the camera is fitted.
                    points.add(fromLoc);

                    drawOnwardRoute(fromLoc, toLoc, null, R.color.blue, new IDrawRouteHandler() {
                        @Override
                        public void beforeDrawing() {

                        }

                        @Override
                        public void afterDrawing(JSONObject distance, JSONObject duration) {
                            if (index == locations.size() - 2) {
                                isBusy = false;
                            }
                        }

                        @Override
                        public void errorDrawing(String status) {

                        }
                    });
                }
                // The camera is fitted around all the points only on a static map.
                if (staticMap) {
                    points.add(this.toLoc);
                    focusToShowAllPoints(points);
                }
            }
        } else {
            showOnwardRoute(R.color.blue);
            showReturnRoute(R.color.red);
        }
    }

    protected void drawVehicle() {
        // Vehicle map icon url
        String vehicleTypeId = JSONUtil.getString(order, "vehicle_type_id");
        String vehicleIconUrl = new BundleService(context).loadVehicleTypeIconUrl(vehicleTypeId, "map_icon_url");

        JSONObject driver = JSONUtil.getJSONObject(order, "driver");
        JSONObject newDriverInfo = JSONUtil.getJSONObject(driver, "info");

        // Current location
        LatLng currentLoc = DataUtil.getLocation(newDriverInfo, "current_lat", "current_lng");
        // Last location
        LatLng lastLoc = DataUtil.getLocation(newDriverInfo, "last_lat", "last_lng");

        // On the first call driverInfo is null, so changed stays false: old markers are kept and
        // the vehicle is drawn without a move.
        boolean changed = false;
        if (driverInfo != null) {
            // Current location
            String currentLat = JSONUtil.getString(driverInfo, "current_lat");
            String currentLng = JSONUtil.getString(driverInfo, "current_lng");

            // Get new location
            String newCurrentLat = JSONUtil.getString(newDriverInfo, "current_lat");
            String newCurrentLng = JSONUtil.getString(newDriverInfo, "current_lng");

            // Coordinates are compared as strings, so "10.5" and "10.50" count as a move.
            if (StringUtil.equal(currentLat, newCurrentLat) && StringUtil.equal(currentLng, newCurrentLng)) {
                changed = false;
            } else {
                changed = true;
            }
        }
        // Saved before drawing, so the next order update is compared against this driver info.
        driverInfo = newDriverInfo;

        if (changed) {
            for (Marker vehicleMarker : vehicleMarkers) {
                vehicleMarker.remove();
            }
        }
        drawVehicle(currentLoc, lastLoc, vehicleIconUrl, changed);

        // Move camera position to current vehicle location
        moveCameraTo(currentLoc);
    }
}
