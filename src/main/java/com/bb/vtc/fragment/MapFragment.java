/*
 * Shows a Google MapView and draws trip data on it: from, to and return markers, onward, return
 * and pick-up route polylines, and a driver marker and vehicle markers that glide from their last
 * to their current position. Setup takes two steps: the map view is bound and the map is requested
 * asynchronously; once it is ready, the UI is configured, location permission is checked or
 * requested, and the camera goes to the last known or first single location fix before
 * onMapInitialized runs. Routes are fetched through GoogleMapService and drawn in its callback. A
 * repeating timer runs doTimerJob every timerInterval until endDoTimerJob or onDestroy. The
 * counter vehicleDrawGeneration is shared by removeVehicles and the asynchronous icon loads so
 * that stale loads are dropped.
 */
package com.bb.vtc.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;

import com.bb.corelib.activity.appcompat.BaseNavigationDrawerActivity;
import com.bb.corelib.map.GoogleMapService;
import com.bb.corelib.map.IGoogleMapServiceHandler;
import com.bb.corelib.util.CollectionUtil;
import com.bb.corelib.util.GraphicUtil;
import com.bb.corelib.util.ImageUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LocationUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IMapEventHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class MapFragment extends BaseFragment implements IMapEventHandler {
    /**
     * Key under which the MapView's own state bundle is nested in the fragment's saved state:
     * onSaveInstanceState writes it and onViewCreated reads it back.
     */
    private static final String KEY_MAP_SAVED_STATE = "mapState";

    protected NetworkService service;

    /**
     * Delay between timer job runs, read again each time the runnable reposts itself, so a change
     * takes effect from the next run on; 5000 means a 5 second period.
     */
    protected int timerInterval = 5000; /* milliseconds */
    /**
     * No-argument Handler, so it is bound to the looper of the thread that constructs the
     * fragment, and timer jobs run on that thread.
     */
    protected Handler timerHandler = new Handler();

    /**
     * Set by the first location fix, then overwritten with the camera target each time the camera
     * goes idle, unless stopHandlingCameraMove is true.
     */
    protected LatLng currentLoc;

    /**
     * Null until onMapReady runs; resetFocusPath, the focus methods and the route drawing methods
     * use it without a null check, so they must only run after the map is ready.
     */
    protected GoogleMap map;
    protected MapView mapView;
    protected Polyline onwardRoute;
    protected Polyline returnRoute;
    protected Polyline pickRoute;

    protected Marker fromMarker;
    protected Marker toMarker;
    protected Marker returnMarker;
    protected Marker driverMarker;
    protected List<Marker> vehicleMarkers;

    protected JSONObject order;

    /**
     * Only set to true in this class, when the matching route polyline has been drawn.
     */
    protected boolean onwardRouteWasDrawn = false;
    protected boolean returnRouteWasDrawn = false;

    /**
     * Matched against the request code in onRequestPermissionsResult to finish map setup after the
     * permission dialog.
     */
    protected int REQUEST_CODE_LOCATION = 1;

    /**
     * While true, camera idle events neither update currentLoc nor call onMapEndMove, so camera
     * moves made by code are not treated as the user panning.
     */
    protected boolean stopHandlingCameraMove = false;

    /**
     * Makes the my-location listener act on the first fix only; it is flipped to false after that
     * fix and never set back here.
     */
    boolean isFirstUpdate = true;

    /**
     * Starts as an empty JSON object so it is never null after construction.
     */
    protected JSONObject drivers;

    /**
     * Bumped by removeVehicles; each icon load remembers the value it started with and adds no
     * marker if it differs on completion. Example: a load starts at 3, removeVehicles raises it to
     * 4, and the finished load sees 3 != 4 and is discarded.
     */
    private int vehicleDrawGeneration = 0;
    /**
     * Kept, together with singleUpdateListener, so that onDestroy can cancel a single location
     * update that is still pending.
     */
    private LocationManager singleUpdateLocationManager;
    private LocationListener singleUpdateListener;

    /**
     * Creates the vehicle marker list up front so drawVehicle and removeVehicles always have a
     * list to work on.
     */
    public MapFragment() {
        this.drivers = new JSONObject();

        vehicleMarkers = new ArrayList<Marker>();
    }

    /**
     * Removes the from and to markers from the map but keeps the references, so later show or
     * clear calls still see them as non-null.
     */
    public void hideMarkers() {
        if (fromMarker != null) {
            fromMarker.remove();
        }

        if (toMarker != null) {
            toMarker.remove();
        }
    }

    /**
     * Each marker is drawn only if its own location is valid, so one side can be shown without the
     * other.
     */
    public void showMarkers(LatLng fromLocation, LatLng toLocation) {
        showFromMarker(fromLocation);
        showToMarker(toLocation);
    }

    /**
     * An invalid location leaves the current marker untouched. If the map is null, the old marker
     * is still removed but fromMarker keeps pointing at it.
     */
    public void showFromMarker(LatLng location) {
        if (LocationUtil.isValid(location)) {
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.pointer_from_validated));

            markerOptions.position(location);
            if (fromMarker != null) {
                fromMarker.remove();
            }

            if (map != null) {
                fromMarker = map.addMarker(markerOptions);
            }
        }
    }

    /**
     * Same replacement rules as showFromMarker, but with the destination icon and the toMarker
     * field.
     */
    public void showToMarker(LatLng location) {
        if (LocationUtil.isValid(location)) {
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.pointer_to_validated));
            markerOptions.position(location);

            if (toMarker != null) {
                toMarker.remove();
            }

            if (map != null)
                toMarker = map.addMarker(markerOptions);
        }
    }

    /**
     * Uses the same icon as the from marker; it marks the end point of the return route drawn by
     * drawReturnRoute.
     */
    public void showReturnMarker(LatLng location) {
        if (LocationUtil.isValid(location)) {
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.pointer_from_validated));
            markerOptions.position(location);

            if (returnMarker != null) {
                returnMarker.remove();
            }

            if (map != null)
                returnMarker = map.addMarker(markerOptions);
        }
    }

    /**
     * Casts the host activity to BaseNavigationDrawerActivity, so it must only be used in such an
     * activity; a null activity or a missing action bar makes it do nothing.
     */
    protected void showActionBar(boolean show) {
        if (activity != null) {
            ActionBar actionBar = ((BaseNavigationDrawerActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (show) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            }
        }
    }

    /**
     * Hook with no effect here; subclasses may override it.
     */
    protected void setMapPaddingStartMove() {
    }

    /**
     * Delegates with a bottom value of 100.
     */
    protected void setMapPaddingEndMove() {
        setMapPadding(100);
    }

    /**
     * Reads the screen height in pixels and the theme's action bar height, and logs both.
     */
    protected void setMapPadding(int bottomPadding) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        LogUtil.d(getClass(),"Screen h = " + screenHeight);

        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme has no actionBarSize, in which case the
        // height stays 0.
        if (((AppCompatActivity)activity).getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }

        LogUtil.d(getClass(),"Action bar h = " + actionBarHeight);
    }

    /**
     * Gives subclasses a first chance to draw the driver as soon as the activity exists; here
     * drawDriver returns false.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        drawDriver();
    }

    /**
     * Hook: a subclass returns true when it has drawn the driver. On the first location fix a
     * false result makes the camera move to that fix instead.
     */
    protected boolean drawDriver() { return false; }

    /**
     * Bumps the generation before removing markers, even when the list is empty, so icon loads
     * still in flight are discarded.
     */
    protected void removeVehicles() {
        vehicleDrawGeneration++;
        if (!CollectionUtil.isNullOrEmpty(vehicleMarkers)) {
            for (Marker marker : vehicleMarkers) {
                marker.remove();
            }

            vehicleMarkers.clear();
        }
    }

    /**
     * A null or empty list returns early and leaves the existing vehicle markers on the map;
     * otherwise all markers are removed and redrawn, one asynchronous icon load per driver.
     */
    protected void drawVehicles(List<JSONObject> driverList) {
        if (!CollectionUtil.isNullOrEmpty(driverList)) {
            // first, remove all vehicle markers on map
            removeVehicles();

            for (JSONObject driver : driverList) {
                String vehicleTypeId = JSONUtil.getString(driver, "vehicle_type_id");

                BundleService bundleService = new BundleService(context);

                // Looks up the icon URL for the driver's vehicle type under the "map_icon_url"
                // field of the stored type data.
                String iconUrl = bundleService.loadVehicleTypeIconUrl(vehicleTypeId, "map_icon_url");

                boolean changed;
                String changedField = JSONUtil.getString(driver, "changed");

                // Only the exact string "1" counts as changed, which animates the marker from the
                // last to the current position; any other value places it directly.
                if (changedField.equals("1")) {
                    changed = true;
                } else {
                    changed = false;
                }

                drawVehicle(driver, iconUrl, changed);
            }
        }
    }

    /**
     * Reads the last and current coordinates from the driver JSON and delegates. The local
     * currentLoc shadows the field, which stays unchanged.
     */
    protected void drawVehicle(JSONObject driver, String iconUrl, boolean changed) {
        double lastLat = DataUtil.getCoordinate(driver, "last_lat");
        double lastLng = DataUtil.getCoordinate(driver, "last_lng");

        LatLng lastLoc = new LatLng(lastLat, lastLng);

        double currentLat = DataUtil.getCoordinate(driver, "current_lat");
        double currentLng = DataUtil.getCoordinate(driver, "current_lng");

        LatLng currentLoc = new LatLng(currentLat, currentLng);

        drawVehicle(currentLoc, lastLoc, iconUrl, changed);
    }

    /**
     * The old driver marker is removed even when the map is null. When changed, the marker starts
     * at lastLoc, or at currentLoc if lastLoc is null, and animateVehicle then moves it to
     * currentLoc.
     */
    protected void drawDriver(LatLng currentLoc, LatLng lastLoc, int vehicleResId, boolean changed) {
        if (driverMarker != null) {
            driverMarker.remove();
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(vehicleResId));

        if (map != null) {
            if (!changed) {
                markerOptions.position(currentLoc);
            } else {
                if (!LocationUtil.isNull(lastLoc)) {
                    markerOptions.position(lastLoc);
                } else {
                    markerOptions.position(currentLoc);
                }
            }

            driverMarker = map.addMarker(markerOptions);

            animateVehicle(driverMarker, currentLoc, lastLoc, changed);
        }
    }

    /**
     * The old driver marker is removed right away, but the new one is only added when the icon
     * finishes loading, so the driver briefly has no marker.
     */
    protected void drawDriver(final LatLng currentLoc, final LatLng lastLoc, String iconUrl, final boolean changed) {
        LogUtil.d(getClass(),"Draw vehicle url: " + iconUrl);

        if (driverMarker != null) {
            driverMarker.remove();
        }

        // The vehicle_size integer resource is used for both width and height, so the icon is
        // always square.
        final int vehicleSize = context.getResources().getInteger(R.integer.vehicle_size);

        // The launcher icon is shown as a stub while loading; the result is cached in memory and
        // on disk, so later loads of the same URL are served from the cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        ImageLoader.getInstance().loadImage(iconUrl, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Bitmap icon = ImageUtil.resizeImage(loadedImage,
                        vehicleSize,
                        vehicleSize);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));

                // If changed and both locations are null, no position is set on the options.
                if (map != null) {
                    if (!changed) {
                        markerOptions.position(currentLoc);
                    } else if (!LocationUtil.isNull(lastLoc)) {
                        markerOptions.position(lastLoc);
                    } else if (!LocationUtil.isNull(currentLoc)) {
                        markerOptions.position(currentLoc);
                    }

                    driverMarker = map.addMarker(markerOptions);

                    animateVehicle(driverMarker, currentLoc, lastLoc, changed);
                }
            }
        });
    }

    /**
     * A null or empty icon URL draws nothing. The generation is read before the load starts so the
     * callback can tell whether removeVehicles ran in between.
     */
    protected void drawVehicle(final LatLng currentLoc, final LatLng lastLoc, String iconUrl, final boolean changed) {
        if (!StringUtil.isNullOrEmpty(iconUrl)) {
            LogUtil.d(getClass(),"Draw vehicle url: " + iconUrl);

            final int vehicleSize = context.getResources().getInteger(R.integer.vehicle_size);
            final int generation = vehicleDrawGeneration;

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.mipmap.ic_launcher)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            ImageLoader.getInstance().loadImage(iconUrl, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A failed load, with a null bitmap, or a stale generation adds no marker.
                    if (loadedImage != null && generation == vehicleDrawGeneration) {

                        Bitmap icon = ImageUtil.resizeImage(loadedImage,
                                vehicleSize,
                                vehicleSize);

                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));

                        if (map != null) {
                            if (!changed) {
                                markerOptions.position(currentLoc);
                            } else if (!LocationUtil.isNull(lastLoc)) {
                                markerOptions.position(lastLoc);
                            } else {
                                markerOptions.position(currentLoc);
                            }

                            Marker vehicleMarker = map.addMarker(markerOptions);

                            // Recreates the list if it is null so the marker can still be tracked
                            // for later removal.
                            if (vehicleMarkers == null) {
                                vehicleMarkers = new ArrayList<Marker>();
                            }

                            vehicleMarkers.add(vehicleMarker);

                            animateVehicle(vehicleMarker, currentLoc, lastLoc, changed);
                        }
                    }
                }
            });
        }
    }

    /**
     * Rotation and animation both depend on Configuration.vehicleMovingEnabled. Without it, the
     * marker is only snapped to currentLoc, and only when not changed; with it and changed false,
     * the marker is also snapped there.
     */
    protected void animateVehicle(final Marker vehicleMarker, final LatLng currentLoc, final LatLng lastLoc, boolean changed) {
        if (!LocationUtil.isNull(lastLoc)) {
            // Rotates only when the two points are at least 20 apart as measured by LocationUtil,
            // so small jitter does not spin the icon; the bearing runs from lastLoc to currentLoc.
            if (LocationUtil.distanceBetweenLocations(currentLoc, lastLoc) >= 20.0f) {
                float rotation = (float) LocationUtil.bearingBetweenLocations(lastLoc, currentLoc);

                if (Configuration.getInstance(context).vehicleMovingEnabled()) {
                    vehicleMarker.setRotation(rotation);
                }
            }
        }

        // Moves the marker over 3000 ms, reposting every 16 ms. The position is a straight blend
        // by fraction = elapsed / 3000, capped at 1. Example: lastLoc (10.0, 106.0), currentLoc
        // (10.2, 106.4); at 1500 ms the fraction is 0.5 and the marker sits at (10.1, 106.2).
        if (changed && Configuration.getInstance(context).vehicleMovingEnabled()) {
            final float DURATION = 3000.0f;

            // A new Handler on the calling thread's looper, so each call runs its own frame loop
            // on that thread.
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();

            final Interpolator interpolator = new AccelerateDecelerateInterpolator();

            handler.post(new Runnable() {
                long elapsed;
                float fraction;

                LatLng currentPos = lastLoc;
                LatLng lastPos;

                float interpolatedValue;

                @Override
                public void run() {
                    elapsed = SystemClock.uptimeMillis() - start;
                    fraction = Math.min(1.0f, elapsed / DURATION);
                    interpolatedValue = interpolator.getInterpolation(fraction);

                    lastPos = currentPos;

                    // With no lastLoc the marker simply jumps to currentLoc on the first frame and
                    // the loop ends.
                    if (!LocationUtil.isNull(lastLoc)) {
                        currentPos = new LatLng(
                                lastLoc.latitude * (1 - fraction) + currentLoc.latitude * fraction,
                                lastLoc.longitude * (1 - fraction) + currentLoc.longitude * fraction
                        );
                    } else {
                        currentPos = currentLoc;
                    }

                    vehicleMarker.setPosition(currentPos);

                    if (fraction < 1.0f) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    } else {
                        // Runs only on the last frame, when the fraction reaches 1.
                        vehicleMarker.setVisible(true);
                    }
                }
            });
        } else {
            // A vehicle that has not changed is placed at currentLoc at once.
            vehicleMarker.setPosition(currentLoc);
        }
    }

    /**
     * Animates to Constant.ZOOM_LEVEL; a null map or a null location does nothing.
     */
    protected void moveCameraTo(LatLng loc) {
        if (map != null && loc != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, Constant.ZOOM_LEVEL));
        }
    }

    /**
     * beforeDrawing is called even when the fragment is not added, and then no afterDrawing or
     * errorDrawing follows. Likewise, when the polyline arrives after the fragment has been
     * detached, the result is dropped without notifying the handler.
     */
    protected void drawOnwardRoute(final LatLng fromPoint, final LatLng toPoint, String departureTime, final int colorResId, final IDrawRouteHandler handler) {
        if (handler != null) {
            handler.beforeDrawing();
        }

        if (isAdded()) {
            Configuration configuration = Configuration.getInstance(getContext());

            GoogleMapService service = new GoogleMapService(context,
                    configuration.getGoogleMapApiKey());

            service.getPolyline(fromPoint, toPoint, GoogleMapService.TRAVEL_MODE_DRIVING, departureTime,
                    new IGoogleMapServiceHandler() {
                        @Override
                        public void handleSearchPlace(JSONObject place, Error error) {

                        }

                        @Override
                        public void handleSearchAddress(List<JSONObject> placeList, Error error) {

                        }

                        @Override
                        public void handleGetAddress(String address, Error error) {

                        }

                        @Override
                        public void handleGetPolyline(List<LatLng> points, final JSONObject distance, final JSONObject duration, Error error) {
                            if (isAdded()) {
                                if (error == null) {
                                    drawOnwardRoute(fromPoint, toPoint, points, colorResId);
                                    if (handler != null)
                                        handler.afterDrawing(distance, duration);
                                } else {
                                    if (handler != null)
                                        handler.errorDrawing(error.getLocalizedMessage());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Same request and callback rules as drawOnwardRoute, but the result is drawn as the return
     * route.
     */
    protected void drawReturnRoute(final LatLng fromPoint, final LatLng toPoint, String departureTime, final int colorResId, final IDrawRouteHandler handler) {
        if (handler != null)
            handler.beforeDrawing();

        if (isAdded()) {
            Configuration configuration = Configuration.getInstance(getContext());

            GoogleMapService service = new GoogleMapService(context,
                    configuration.getGoogleMapApiKey());

            service.getPolyline(fromPoint, toPoint, GoogleMapService.TRAVEL_MODE_DRIVING, departureTime,
                    new IGoogleMapServiceHandler() {
                        @Override
                        public void handleSearchPlace(JSONObject place, Error error) {

                        }

                        @Override
                        public void handleSearchAddress(List<JSONObject> placeList, Error error) {

                        }

                        @Override
                        public void handleGetAddress(String address, Error error) {

                        }

                        @Override
                        public void handleGetPolyline(List<LatLng> points, final JSONObject distance, final JSONObject duration, Error error) {

                            if (isAdded()) {
                                if (error == null) {
                                    drawReturnRoute(fromPoint, toPoint, points, colorResId);
                                    if (handler != null)
                                        handler.afterDrawing(distance, duration);
                                } else {
                                    if (handler != null)
                                        handler.errorDrawing(error.getLocalizedMessage());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Also recenters the camera and clears the map padding through resetFocusPath, so the map must
     * be ready.
     */
    protected void clearReturnRoute() {
        if (returnRoute != null) {
            returnRoute.remove();
        }

        if (returnMarker != null) {
            returnMarker.remove();
        }

        resetFocusPath();
    }

    /**
     * Removes both route polylines and the from, to and return markers, then recenters. The
     * pick-up route, the driver and the vehicle markers are left in place.
     */
    protected void clearMap() {
        if (onwardRoute != null) {
            onwardRoute.remove();
        }

        if (returnRoute != null) {
            returnRoute.remove();
        }

        if (fromMarker != null) {
            fromMarker.remove();
        }

        if (toMarker != null) {
            toMarker.remove();
        }

        if (returnMarker != null) {
            returnMarker.remove();
        }

        resetFocusPath();
    }

    protected void removeDriver() {
        if (driverMarker != null) {
            driverMarker.remove();
        }
    }

    /**
     * Recenters on the location saved by the first fix, if there is one, and always clears the map
     * padding.
     */
    protected void resetFocusPath() {
        BundleService bundleService = new BundleService(context);
        LatLng currentLocation = bundleService.loadCurrentLocation();
        if (currentLocation != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, Constant.ZOOM_LEVEL));
        }

        map.setPadding(0, 0, 0, 0);
    }

    /**
     * Fits the camera to all marker positions with an edge padding equal to the action bar height.
     * An empty list makes LatLngBounds.Builder.build throw IllegalStateException.
     */
    protected void focusToShowAllMarkers(List<Marker> markers) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }

        LatLngBounds bounds = builder.build();

        int padding = GraphicUtil.getActionBarHeight(context); // offset from edges of the map in pixels

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

        map.moveCamera(cu);

        // Set after the camera move, so this padding shapes later camera updates and the map's UI,
        // not the fit just made.
        map.setPadding(0, padding, 0, 300);
    }

    protected void focusToShowAllPoints(List<LatLng> points) {
        GraphicUtil.getActionBarHeight(context);

        // Padding is set before the bounds update, so the route is fitted inside the area left
        // between 30 px sides, 100 px top and 500 px bottom.
        map.setPadding(30, 100, 30, 500);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng point : points) {
            builder.include(point);
        }

        LatLngBounds bounds = builder.build();

        // Zero extra edge padding, because the map padding already keeps the route clear of the
        // edges.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);

        // Jumps to the bounds and then animates to the same update; with an empty list build
        // throws IllegalStateException before either call.
        map.moveCamera(cu);

        map.animateCamera(cu);
    }

    protected void drawOnwardRoute(LatLng fromPoint, LatLng toPoint, List<LatLng> points, int colorResId) {
        // Clears every route and marker first, which also recenters the camera on the saved
        // location before the new fit.
        clearMap();

        if (isAdded()) {
            onwardRoute = map.addPolyline(new PolylineOptions().addAll(points).
                    width(Constant.ROUTE_WIDTH).
                    color(getResources().getColor(colorResId)).
                    geodesic(true));

            showFromMarker(fromPoint);

            showToMarker(toPoint);


            onwardRouteWasDrawn = true;

            focusToShowAllPoints(points);
        }
    }

    /**
     * Does not clear the map, so the onward route stays. The return start point is drawn with
     * toMarker, which replaces the onward destination marker, and the return end with
     * returnMarker.
     */
    protected void drawReturnRoute(LatLng fromPoint, LatLng toPoint, List<LatLng> points, int colorResId) {
        if (isAdded()) {
            returnRoute = map.addPolyline(new PolylineOptions().addAll(points).
                    width(Constant.ROUTE_WIDTH).
                    color(getResources().getColor(colorResId)).
                    geodesic(true));

            showToMarker(fromPoint);
            showReturnMarker(toPoint);

            returnRouteWasDrawn = true;

            focusToShowAllPoints(points);
        }
    }

    /**
     * Replaces only the previous pick-up polyline, adds no markers and leaves the camera as it is;
     * clearMap does not remove it.
     */
    protected void drawPickRoute(LatLng fromPoint, LatLng toPoint, List<LatLng> points, int colorResId) {
        if (pickRoute != null) {
            pickRoute.remove();
        }

        if (isAdded()) {
            pickRoute = map.addPolyline(new PolylineOptions().addAll(points).
                    width(Constant.ROUTE_WIDTH).
                    color(getResources().getColor(colorResId)).
                    geodesic(true));
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must contain R.id.map_view; the nested map bundle is passed on, or null when
        // there is no saved state.
        mapView = view.findViewById(R.id.map_view);
        Bundle savedState = (savedInstanceState != null ? savedInstanceState.getBundle(KEY_MAP_SAVED_STATE) : null);
        mapView.onCreate(savedState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle mapState = new Bundle();
        // The MapView writes into its own bundle, which is then nested under KEY_MAP_SAVED_STATE.
        mapView.onSaveInstanceState(mapState);
        outState.putBundle(KEY_MAP_SAVED_STATE, mapState);
    }

    /**
     * Binds the map view and requests the map; all further setup happens in onMapReady.
     */
    protected void initMap(View v, Bundle savedInstanceState) {
        mapView = v.findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);

        mapView.onResume();// needed to get the map to display immediately

        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final BundleService bundleService = new BundleService(context);
        final NetworkService networkService = new NetworkService(context);

        // Needs to call MapsInitializer before doing any CameraUpdateFactory calls
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // From here on, methods that use map without a null check can run.
                map = googleMap;

                map.setPadding(0, 0, 0, 0);

                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setScrollGesturesEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setZoomGesturesEnabled(true);

                // Both fine and coarse permission must be granted; otherwise both are requested
                // and onRequestPermissionsResult completes the same setup. onMapInitialized is
                // called only after both are granted.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);

                    // Shows the location dot but hides the built-in button.
                    map.getUiSettings().setMyLocationButtonEnabled(false);

                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);

                    // Only enabled providers are considered; when none is enabled the camera is
                    // not moved, but onMapInitialized is still called.
                    String provider = locationManager.getBestProvider(criteria, true);

                    if (!StringUtil.isNullOrEmpty(provider)) {
                        Location defaultLocation = locationManager.getLastKnownLocation(provider);
                        if (defaultLocation == null) {
                            // No last known location, wait for a single fix
                            singleUpdateLocationManager = locationManager;
                            // Runs on the main looper, and is stored so onDestroy can cancel it if
                            // no fix has arrived.
                            locationManager.requestSingleUpdate(criteria, singleUpdateListener = new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    moveCameraTo(new LatLng(location.getLatitude(), location.getLongitude()));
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
                            moveCameraTo(new LatLng(defaultLocation.getLatitude(), defaultLocation.getLongitude()));
                        }
                    }

                    onMapInitialized();

                } else {
                    // Asks for coarse then fine; the result handler expects exactly these two
                    // grants.
                    requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
                }

                // Handle the first location fix
                map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        // The first fix is saved, reported to the server when the user is a driver
                        // (with no callback), and then either drawn by the subclass or used to
                        // center the camera.
                        if (isFirstUpdate) {
                            LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());

                            bundleService.saveCurrentLocation(loc);

                            // update position to server
                            if (bundleService.isDriver()) {
                                networkService.updateLocation(loc, null);
                            }

                            if (map != null) {
                                if (!drawDriver()) {
                                    moveCameraTo(loc);
                                }

                                currentLoc = loc;
                            }

                            isFirstUpdate = false;
                        }
                    }
                });

                // record last location when camera stop moving
                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // After each pan or zoom settles, the camera target becomes currentLoc and
                        // is handed to onMapEndMove.
                        if (!stopHandlingCameraMove) {
                            currentLoc = map.getCameraPosition().target;

                            // Stops onMapEndMove from running once the fragment has been detached.
                            if (isAdded()) {
                                onMapEndMove(currentLoc);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Exactly two results, both granted, are required; a denial or an empty result, as when the
     * dialog is cancelled, shows an alert instead. map is set by then, since the request is made
     * from onMapReady.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                try {
                    map.setMyLocationEnabled(true);

                    map.getUiSettings().setMyLocationButtonEnabled(false);

                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);

                    String provider = locationManager.getBestProvider(criteria, true);

                    if (!StringUtil.isNullOrEmpty(provider)) {
                        Location defaultLocation = locationManager.getLastKnownLocation(provider);
                        if (defaultLocation == null) {
                            // No last known location, wait for a single fix
                            singleUpdateLocationManager = locationManager;
                            locationManager.requestSingleUpdate(criteria, singleUpdateListener = new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    // Same effect as moveCameraTo, zooming to Constant.ZOOM_LEVEL.
                                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), Constant.ZOOM_LEVEL));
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
                            moveCameraTo(new LatLng(defaultLocation.getLatitude(), defaultLocation.getLongitude()));
                        }
                    }

                    onMapInitialized();

                } catch (SecurityException e) {
                    e.printStackTrace();
                }

            } else {
                showAlert(getString(R.string.no_map_permission));
            }
        }
    }

    /**
     * Runs the job once at once on the calling thread, then it reposts itself. A second call
     * starts a second chain; endDoTimerJob stops both, since removeCallbacks drops every pending
     * post of the runnable.
     */
    protected void startDoTimerJob() {
        LogUtil.d(getClass(), "Start timer job");

        doTimerJobRunner.run();
    }

    protected void endDoTimerJob() {
        LogUtil.d(getClass(), "End timer job");

        // Only pending posts are removed; a run already in progress still reposts itself when it
        // finishes.
        timerHandler.removeCallbacks(doTimerJobRunner);
    }

    /**
     * The finally block reposts even when doTimerJob throws, but the exception still leaves run
     * after the next run has been posted.
     */
    protected Runnable doTimerJobRunner = new Runnable() {
        @Override
        public void run() {
            // Execute the job
            try
            {
                doTimerJob();
            }
            finally
            {
                timerHandler.postDelayed(doTimerJobRunner, timerInterval);
            }
        }
    };

    /**
     * Called on timerHandler's thread, once per timerInterval after startDoTimerJob.
     */
    protected abstract void doTimerJob();
    /**
     * Called after the map is ready and both location permissions are granted, whether at map
     * setup or after the permission result.
     */
    protected abstract void onMapInitialized();

    /**
     * beforeDrawing is called at once; afterDrawing or errorDrawing follows later, but only while
     * the fragment is still added.
     */
    protected interface IDrawRouteHandler {
        void beforeDrawing();
        void afterDrawing(JSONObject distance, JSONObject duration);
        void errorDrawing(String reason);
    }

    @Override
    public void onResume() {
        // Forwards the lifecycle to the MapView, which needs these calls to draw and update.
        super.onResume();

        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer and cancels any pending single location update, so no callback reaches
        // the fragment once it is gone.
        super.onDestroy();

        if (mapView != null) {
            mapView.onDestroy();
        }

        endDoTimerJob();

        if (singleUpdateLocationManager != null && singleUpdateListener != null) {
            singleUpdateLocationManager.removeUpdates(singleUpdateListener);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Unlike the other lifecycle forwards, this one does not check mapView for null.
        mapView.onLowMemory();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

       // Refreshes the toolbar each time the page's visibility hint changes.
       updateToolbar();
    }

    /**
     * Hides the toolbar's right button when both the toolbar and the button exist.
     */
    @Override
    public void updateToolbar() {
        Toolbar toolbar = getToolbar();

        ImageButton rightButton = null;

        if (toolbar != null) {
            rightButton = toolbar.findViewById(R.id.btn_toolbar_right);
        }

        if (rightButton != null) {
            rightButton.setVisibility(View.GONE);
        }
    }
}
