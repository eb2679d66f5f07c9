/*
 * Base for the driver's map screen: it decides whether the driver's vehicle can be drawn and
 * watches for orders assigned to this driver. When the activity is created, it loads the driver's
 * vehicles to find the default one and loads the driver status. The status then sets availability,
 * and either looks up a current order or stops the timer. Assigned orders are checked when a
 * Pusher event arrives if Pusher is enabled, and otherwise on each inherited timer tick; both
 * paths end in loadAssignedOrder. The isBusy and alreadyHasAssigned flags keep that load from
 * overlapping and keep the order dialog from showing again until restartWaitAssignedOrder clears
 * them.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.corelib.activity.appcompat.BaseNavigationDrawerActivity;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.activity.BaseSideActivity;
import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.dialog.OrderAssignedDialog;
import com.bb.vtc.handler.IDriverMapHandler;
import com.bb.vtc.model.Menu;
import com.bb.vtc.observer.VehicleChangeObservable;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.BaseOrderUtil;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.view.TouchUpRedirectLayout;
import com.google.android.gms.maps.model.LatLng;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseMapDriverFragment extends MapFragment implements IDriverMapHandler, Observer {
    protected VehicleChangeObservable observable;
    protected String vehicleIconUrl;
    /**
     * isBusy is set while an assigned-order request is pending. alreadyGetCurrent is set once a
     * current-order reply arrives that is not a session expiry. alreadyHasAssigned stops the
     * assigned-order dialog from opening again.
     */
    protected boolean isBusy = false, alreadyGetCurrent, alreadyHasAssigned;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the inflated view with the touch wrapper and map
        // already exists.
        initMap(view, savedInstanceState);
        // The shared service field must be set here, before checkDriverStatus, because that method
        // and later callbacks call through it.
        service = new NetworkService(context);
        BundleService bundleService = new BundleService(context);
        // Only drivers get the vehicle and status checks; the Pusher setup below does not depend
        // on the role.
        if (bundleService.isDriver()) {
            checkHasDefaultVehicle();
            checkDriverStatus();
        }

        // Init pusher
        if (Configuration.getInstance(context).isPusherEnabled()) {
            initPusher();
        }
    }

    protected abstract void initControls();

    /**
     * The client is built from the configured cluster and app key and subscribes to
     * "order_channel". It binds to an event name carrying the saved user id; for user id 42 that
     * is "order_assigned_to_user_id_42". The Pusher instance is kept only in a local variable.
     */
    protected void initPusher() {
        PusherOptions options = new PusherOptions();

        // Init cluster
        String cluster = Configuration.getInstance(context).getPusherCluster();
        options.setCluster(cluster);

        // Create Pusher instance
        String appKey = Configuration.getInstance(context).getPusherAppKey();
        Pusher pusher = new Pusher(appKey, options);

        // Subscribe to a channel
        Channel channel = pusher.subscribe("order_channel");

        // Bind to listen for order assigned to current user's ID
        String driverId = new BundleService(context).loadUserId();
        String eventName = "order_assigned_to_user_id_" + driverId;
        channel.bind(eventName, new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, final String eventName, String data) {
                // The load can end in showing a dialog and changing views, so it is posted to the
                // UI thread instead of running in the listener.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(getClass(), "Received event: " + eventName);
                        loadAssignedOrder();
                    }
                });
            }
        });

        // Connect
        pusher.connect();
    }

    @Override
    public void update(Observable observable, Object data) {
        LogUtil.d(getClass(), "*** checkDefaultVehicle");
        // Observer callback: re-reads the saved default vehicle and redraws or removes the driver
        // marker.
        checkDefaultVehicle();
    }

    /**
     * The first vehicle with is_default true is saved, its map icon URL is resolved, and the
     * driver is drawn, returning at once. If no vehicle is the default, the saved default is
     * cleared, so checkDefaultVehicle then shows the no-vehicle alert. On a failed or empty reply,
     * the previously saved default is used instead.
     */
    protected void checkHasDefaultVehicle() {
        NetworkService service = new NetworkService(context);
        service.loadVehicles(new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult result) {
                boolean hasDefault = false;
                // An empty reply can arrive as the object "{}" rather than an array, and it must
                // not reach the JSONArray cast.
                if (!result.containsErrorOrFailure() && result.getData() != null && !result.getData().toString().equals("{}")) {
                    JSONArray jsonArray = (JSONArray) result.getData();
                    List<JSONObject> objects = JSONUtil.convertJSONArray(jsonArray);
                    for (JSONObject jsonObject : objects) {
                        // Check default vehicle
                        hasDefault = JSONUtil.getBooleanFromString(jsonObject, "is_default");
                        if (hasDefault) {
                            BundleService bundleService = new BundleService(context);
                            bundleService.saveDriverDefaultVehicle(jsonObject);

                            // Get vehicle map icon info
                            String vehicleTypeId = JSONUtil.getString(jsonObject, "vehicle_type_id");
                            vehicleIconUrl = bundleService.loadVehicleTypeIconUrl(vehicleTypeId, "map_icon_url");
                            drawDriver();
                            return;
                        }
                    }
                    if (!hasDefault) {
                        BundleService bundleService = new BundleService(context);
                        bundleService.saveDriverDefaultVehicle(null);
                    }
                    checkDefaultVehicle();
                } else {
                    checkDefaultVehicle();
                }
            }
        });
    }

    protected abstract void setAvailableStatus(boolean available);

    public void checkDefaultVehicle() {
        // Check default vehicle
        BundleService bundleService = new BundleService(context);
        // Only logged-in users who are not clients are checked; for anyone else nothing is drawn
        // or removed here.
        if (bundleService.isLoggedInUser() && !bundleService.isClient()) {
            JSONObject vehicle = bundleService.loadDriverDefaultVehicle();
            // A missing or field-less saved vehicle counts as no default: the driver sees an alert
            // and the marker is removed.
            if (vehicle == null || vehicle.length() == 0) {
                showAlert(context.getString(R.string.driver_no_default_vehicle));
                removeDriver();
            } else {
                // Get vehicle map icon url
                String vehicleTypeId = JSONUtil.getString(vehicle, "vehicle_type_id");
                vehicleIconUrl = bundleService.loadVehicleTypeIconUrl(vehicleTypeId, "map_icon_url");
                drawDriver();
            }
        }
    }

    @Override
    protected boolean drawDriver() {
        boolean result = false;
        if (StringUtil.isNullOrEmpty(vehicleIconUrl)) {
            removeDriver();
        } else {
            BundleService bundleService = new BundleService(context);
            LatLng currentLoc = bundleService.loadCurrentLocation();
            // Draw vehicle marker
            if (Configuration.getInstance(context).driverTrackingEnabled()) {
                LatLng lastLoc = bundleService.loadLastLocation();
                drawDriver(currentLoc, lastLoc, vehicleIconUrl,
                        true);

                moveCameraTo(currentLoc);
                result = true;
            }
        }
        return result;
    }

    protected void checkDriverStatus() {
        // Once the server replies, the status is saved and applied again; on an error the saved
        // status is left as it was.
        service.loadDriverStatus(new IServiceResultHandler() {

            @Override
            public void onReceiveResult(ServiceResult result) {
                if (result.containsNoError()) {
                    String status = JSONUtil.getString((JSONObject) result.getData(), "status");
                    BundleService service = new BundleService(context);
                    service.saveDriverStatus(status);
                    updateDriverStatus();
                }
            }
        });
        // Applies the last saved status at once, so the screen does not wait for the network.
        updateDriverStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        endDoTimerJob();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts only when the driver is not offline, in line with updateDriverStatus,
        // which ends it for offline drivers.
        if (!new BundleService(context).isOffline()) {
            startDoTimerJob();
        }
    }

    protected void updateDriverStatus() {
        // This is also called from network callbacks that may return after the fragment is
        // detached, when getContext and the host activity are no longer usable.
        if (isAdded()) {
            BundleService bundleService = new BundleService(getContext());
            // Offline: mark the driver unavailable, show the offline status and stop polling.
            // Otherwise: mark available, show the free status and check for an order already in
            // progress. The host activity must be a SideActivity.
            if (bundleService.isOffline()) {
                setAvailableStatus(false);
                ((SideActivity) activity).updateDriverStatus(Constant.DRIVER_STATUS_OFFLINE);
                endDoTimerJob();
            } else {
                setAvailableStatus(true);
                ((SideActivity) activity).updateDriverStatus(Constant.DRIVER_STATUS_FREE);
                loadCurrentOrder();
            }
        }
    }

    protected void loadCurrentOrder() {
        LogUtil.d(getClass(), "Load current order");
        service.loadCurrentOrder(new IServiceResultHandler() {

            @Override
            public void onReceiveResult(ServiceResult result) {
                // A session-expired reply is left entirely to handleSessionExpired.
                if (!handleSessionExpired(result)) {
                    alreadyGetCurrent = true;
                    if (result.containsNoError()) {
                        order = (JSONObject) result.getData();
                        // An order with an id is saved as current, polling stops and the
                        // current-order screen opens. No order, or an error, resumes polling and
                        // releases isBusy so assigned orders can be loaded.
                        if (order != null && !order.isNull("id")) {
                            // Save current order
                            BundleService bundleService = new BundleService(context);
                            bundleService.saveCurrentOrder(order);
                            endDoTimerJob();

                            // Open order screen
                            menuHandler.onSelectMenu(new Menu(Constant.SCREEN_ID_CURRENT_ORDER_DRIVER));
                        } else {
                            startDoTimerJob();
                            isBusy = false;
                        }
                    } else {
                        startDoTimerJob();
                        isBusy = false;
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain touch_wrapper and map_view, which initMap looks up.
        view = inflater.inflate(R.layout.fragment_map_driver, container, false);
        // Subclasses set up their controls here, once the view they look up has been inflated.
        initControls();
        return view;
    }

    @Override
    public void onMapStartZoom() {

    }

    @Override
    public void onMapStartMove() {
        LogUtil.d(getClass(), "Start move");
    }

    @Override
    public void onMapEndMove(LatLng cameraCenter) {
        LogUtil.d(getClass(), "End move");
    }

    @Override
    public void onMapClick() {
        LogUtil.d(getClass(), "Map click");
    }

    protected void showOrderAssignedDialog() {
        // Uses the order field last set by loadAssignedOrder.
        OrderAssignedDialog dialog = OrderAssignedDialog.newInstance(order, menuHandler, authHandler, this);
        dialog.show(getFragmentManager(), OrderAssignedDialog.class.getName());
    }

    protected void loadAssignedOrder() {
        // A tick or event that arrives while a request is pending is dropped rather than queued.
        if (!isBusy) {
            isBusy = true;
            service.loadMyAssignedOrder(new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult result) {
                    // Check session expired
                    if (handleSessionExpired(result)) {
                        // Polling stops and isBusy stays set, so no further load starts until
                        // restartWaitAssignedOrder clears it.
                        endDoTimerJob();
                    } else {
                        if (!result.containsError()) {
                            order = (JSONObject) result.getData();
                            // For a valid assigned order: play the sound if its resource id is
                            // positive, stop polling, save the order as current and release
                            // isBusy.
                            if (BaseOrderUtil.isValidAssignedOrder(order, context)) {
                                // Play sound
                                int soundResId = Configuration.getInstance(context).getNewOrderSoundResource();
                                if (soundResId > 0) {
                                    ((BaseSideActivity) activity).playSound(soundResId);
                                }
                                endDoTimerJob();

                                // Save current assigned order
                                new BundleService(context).saveCurrentOrder(order);
                                isBusy = false;

                                if (!alreadyHasAssigned) {
                                    alreadyHasAssigned = true;
                                    // The dialog opens only for the first assigned order and only
                                    // while savedState is false and the fragment is attached;
                                    // showing a DialogFragment after the state is saved would
                                    // throw.
                                    if (!savedState && isAdded()) {
                                        showOrderAssignedDialog();
                                    }
                                }
                            } else if (BaseOrderUtil.isAcceptanceOver(order)) {
                                // An order whose acceptance window has passed is denied. isBusy is
                                // released only when the deny call replies, so loading does not
                                // restart in the meantime.
                                service.denyOrder(JSONUtil.getString(order, "id"), new IServiceResultHandler() {
                                    @Override
                                    public void onReceiveResult(ServiceResult result) {
                                        isBusy = false;
                                    }
                                });
                            } else {
                                isBusy = false;
                            }
                        } else {
                            // An error response releases the busy flag right away.
                            isBusy = false;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseNavigationDrawerActivity) getActivity()).showBackButton(false);

        // The status is refreshed on every start, so availability and polling follow the server
        // each time the screen comes back.
        checkDriverStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling stops whenever the fragment is not in the foreground; onResume starts it again
        // unless the driver is offline.
        endDoTimerJob();
    }

    @Override
    protected void initMap(View view, Bundle savedInstanceState) {
        super.initMap(view, savedInstanceState);

        // Wrap and handle map view
        TouchUpRedirectLayout linearLayout = view.findViewById(R.id.touch_wrapper);
        // Touches on the wrapper are passed to the map view, and map events come back to this
        // fragment's onMap* methods.
        linearLayout.setTargetViewId(R.id.map_view);
        linearLayout.setMapEventHandler(this);
    }

    @Override
    protected void doTimerJob() {
        // With Pusher enabled, loads are started by events, so the timer tick does nothing.
        if (!Configuration.getInstance(context).isPusherEnabled()) {
            loadAssignedOrder();
        }
    }

    @Override
    public void restartWaitAssignedOrder() {
        // Lets the next assigned order be loaded and its dialog shown, and polls for it again.
        this.isBusy = false;
        this.alreadyHasAssigned = false;
        startDoTimerJob();
    }
}
