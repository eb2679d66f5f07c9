/*
 * Runs the client booking map: it holds the pickup, destination and return addresses, turns map
 * panning into a reverse-geocoded pickup address, and rebuilds a stored order JSON from the
 * control panel after most user actions. Map gestures arrive through the touch wrapper and panel
 * callbacks, and each step that changes the order goes through loadSavedOrder, which reloads the
 * stored order, overlays the panel's current choices and saves it back. Nearby drivers are
 * refreshed either by Pusher location events filtered by pickup radius or by the inherited timer
 * through doTimerJob. Once both addresses are known a route is drawn and its distance and duration
 * are stored, and validation then leads to a price, a driver choice or a created order. The
 * handleMapMoving flag decides whether panning may rewrite the pickup; opening address dialogs
 * turns it off and onReset turns it back on.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bb.corelib.activity.appcompat.BaseNavigationDrawerActivity;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.map.GoogleMapService;
import com.bb.corelib.map.IGoogleMapServiceHandler;
import com.bb.corelib.menu.BaseMenu;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LocationUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.dialog.AddressReturnSearchDialog;
import com.bb.vtc.dialog.AddressSearchDialog;
import com.bb.vtc.dialog.EmbeddedDialog;
import com.bb.vtc.dialog.OrderChooseDriverDialog;
import com.bb.vtc.dialog.OrderOptionsDialog;
import com.bb.vtc.dialog.OrderTypeDialog;
import com.bb.vtc.dialog.OrderWaitDriverDialog;
import com.bb.vtc.dialog.PaymentTypeDialog;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.handler.IUserMapHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.bb.vtc.view.ControlPanelView;
import com.bb.vtc.view.MapPointerView;
import com.bb.vtc.view.TouchUpRedirectLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for maps.
 *
 */
public abstract class BaseMapClientFragment extends MapFragment implements IControlPanelHandler, IUserMapHandler, IMenuHandler {
    /**
     * Pickup address as JSON with "address", "lat" and "lng" (coordinates kept as strings) plus
     * "id" or "error" on some paths; it is replaced by map moves and by address dialogs.
     */
    protected JSONObject fromAddress;
    protected JSONObject toAddress;
    protected JSONObject returnAddress;
    protected ControlPanelView viewControlPanel;
    protected MapPointerView viewMapPointer;
    /**
     * When false, onMapStartMove, onMapEndMove and searchFromAddress do nothing, so a pickup
     * chosen in a dialog is not overwritten by later panning.
     */
    protected boolean handleMapMoving = true;
    /**
     * Last embedded dialog opened from this fragment; onDismissDialog sets it back to null.
     */
    protected EmbeddedDialog currentDialog;
    /**
     * Created in initPusher, reconnected in onStart and disconnected in onStop.
     */
    protected Pusher pusher;
    /**
     * Once the airport or station alert has been shown, isValidData stops checking the extras and
     * passes; it is cleared when the map starts moving or the pickup id changes.
     */
    protected boolean alreadyShowMissingExtraAlert;

    /**
     * Rebuilds the Pusher subscription for one vehicle type, so only location events for that type
     * trigger vehicle reloads. It does nothing unless Pusher is enabled, and a new client is only
     * built when an app key is configured.
     */
    protected void initPusher(final String vehicleTypeId) {
        Configuration configuration = Configuration.getInstance(context);
        if (configuration.isPusherEnabled()) {
            // Drops the previous connection first so events bound to the old vehicle type stop
            // arriving.
            if (pusher != null) {
                pusher.disconnect();
            }

            PusherOptions options = new PusherOptions();

            String cluster = Configuration.getInstance(context).getPusherCluster();
            options.setCluster(cluster);

            String appKey = Configuration.getInstance(context).getPusherAppKey();
            if (!StringUtil.isNullOrEmpty(appKey)) {
                pusher = new Pusher(appKey, options);

                Channel channel = pusher.subscribe("location_channel");

                // The vehicle type id is appended to a fixed prefix, so type "3" listens to the
                // prefix followed by "3".
                final String eventName = "drivers_changed_location_has_vehicle_type_id" + vehicleTypeId;
                channel.bind(eventName, new SubscriptionEventListener() {
                    @Override
                    public void onEvent(String channelName, String receivedEventName, String payload) {
                        final String data = payload;
                        // The payload is handled on the UI thread, where fromAddress is read and
                        // vehicles are redrawn.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d(getClass(), "Received event: " + eventName);
                                JSONObject location = JSONUtil.fromString(data);
                                JSONObject normalLocation = JSONUtil.getJSONObject(location, "location");

                                LatLng driverLocation = DataUtil.getLocation(normalLocation, "lat", "lng");
                                LatLng fromLocation = DataUtil.getLocation(fromAddress, "lat", "lng");
                                // Distance from the moving driver to the current pickup, compared
                                // below against the stored pickup radius.
                                float distance = LocationUtil.distanceBetweenLocations(driverLocation, fromLocation);

                                BundleService bundleService = new BundleService(context);
                                float maxDistance = bundleService.loadPickupRadius();
                                // Reload vehicles only when the moved driver is within the pickup radius
                                if (distance <= maxDistance) {
                                    loadVehicles(fromAddress, vehicleTypeId);
                                }
                            }
                        });
                    }
                });

                // Connecting after the bind means the listener is already registered when events
                // start flowing.
                pusher.connect();
            }
        }
    }

    @Override
    public void showDefaultScreen() {
    }

    /**
     * Reconnects the Pusher client disconnected in onStop and hides the drawer's back button while
     * the map is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (pusher != null) {
            pusher.connect();
        }
        BaseNavigationDrawerActivity activity = (BaseNavigationDrawerActivity) this.activity;
        activity.showBackButton(false);
        // The connectivity check runs on a separate thread and only shows a toast when offline;
        // its exceptions are printed and swallowed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!NetworkService.isOnline()) {
                        showToast("Poor connectivity");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.view = inflater.inflate(R.layout.fragment_map_user, container, false);
        return view;
    }

    /**
     * Registers this fragment as the map event handler of the wrapper around map_view, which is
     * where onMapClick, onMapStartMove and onMapEndMove come from.
     */
    @Override
    protected void initMap(View view, Bundle savedInstanceState) {
        super.initMap(view, savedInstanceState);
        TouchUpRedirectLayout wrapper = view.findViewById(R.id.touch_wrapper);
        wrapper.setTargetViewId(R.id.map_view);
        wrapper.setMapEventHandler(this);
    }

    /**
     * The network service is created first because later steps call it, and the control panel must
     * be initialised before loadSavedOrder, which reads the vehicle type, order type and payment
     * type from it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        service = new NetworkService(context);
        initMap(view, savedInstanceState);

        viewMapPointer = view.findViewById(R.id.view_map_pointer);
        viewControlPanel = view.findViewById(R.id.view_control_panel);
        viewControlPanel.setControlPanelHandler(this);
        viewControlPanel.setMapHandler(this);
        viewControlPanel.initDefault();
        Button btnCurrentLocation = view.findViewById(R.id.btn_current_location);
        btnCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentLocation();
            }
        });
        loadSavedOrder();
        Configuration configuration = Configuration.getInstance(context);
        // Live tracking uses Pusher only when both tracking and Pusher are on; otherwise the timer
        // starts and doTimerJob polls, which it only does when tracking is on without Pusher.
        if (configuration.driverTrackingEnabled() && configuration.isPusherEnabled()) {
            initPusher(viewControlPanel.getSelectedVehicleTypeId());
        }
        else {
            startDoTimerJob();
        }
    }

    /**
     * Reloads the stored order, forces it back to the not-created status, fills defaults and
     * overlays the panel's current choices, then saves it and also assigns it to the order field.
     * Keys it does not touch, such as distance, duration, from_loc and to_loc, are kept from the
     * stored copy.
     */
    public JSONObject loadSavedOrder() {
        BundleService bundleService = new BundleService(context);
        order = bundleService.loadOrder();
        JSONUtil.put(order, "status", String.valueOf(Constant.ORDER_STATUS_NOT_CREATED));
        JSONUtil.put(order, "status_name", context.getString(R.string.st_to_choose_driver));
        if (order.isNull("passenger")) {
            JSONUtil.put(order, "passenger", new JSONObject());
        }
        if (order.isNull("extra")) {
            JSONUtil.put(order, "extra", new JSONObject());
        }
        // Missing or empty counts default to one passenger and zero luggage, stored as strings.
        if (StringUtil.isNullOrEmpty(JSONUtil.getString(order, "passengers"))) {
            JSONUtil.put(order, "passengers", "1");
        }
        if (StringUtil.isNullOrEmpty(JSONUtil.getString(order, "luggages"))) {
            JSONUtil.put(order, "luggages", "0");
        }

        String vehicleTypeId = viewControlPanel.getSelectedVehicleTypeId();
        JSONUtil.put(order, "vehicle_type_id", vehicleTypeId);
        boolean isReserved = viewControlPanel.isReserved();

        // An immediate order clears pick_time; a reservation formats the panel's time as
        // "yyyy-MM-dd HH:mm:ss" and sets arrive_time_chosen to the opposite of the departure flag,
        // so a departure-time booking gets false.
        if (!isReserved) {
            //Now
            JSONUtil.put(order, "order_type", Constant.ORDER_TYPE_IMMEDIATE);
            JSONUtil.put(order, "pick_time", null);
        } else {
            String pickTime = DateUtil.formatDate(viewControlPanel.getReservedTime(), "yyyy-MM-dd HH:mm:ss");
            JSONUtil.put(order, "order_type", Constant.ORDER_TYPE_RESERVATION);
            JSONUtil.put(order, "arrive_time_chosen", !viewControlPanel.isDepartureTime());
            JSONUtil.put(order, "pick_time", pickTime);
        }

        String paymentTypeId = viewControlPanel.getPaymentTypeId();
        JSONUtil.put(order, "payment_type_id", paymentTypeId);

        boolean withReturnTrip = viewControlPanel.withReturnTrip();
        // Without a return trip, any stored return location is cleared and the trip type becomes
        // single.
        if (!withReturnTrip) {
            JSONUtil.put(order, "return_loc", null);
        }
        JSONUtil.put(order, "trip_type", withReturnTrip ? Constant.TRIP_TYPE_ROUND : Constant.TRIP_TYPE_SINGLE);

        bundleService.saveOrder(order);
        return order;
    }

    /**
     * Rebuilds the Pusher subscription for the new type, refreshes the pickup ETA and, when all
     * addresses are entered, recalculates the price because it depends on the vehicle type.
     */
    @Override
    public void onChangedVehicleTypeId(String vehicleTypeId) {
        if (Configuration.getInstance(context).driverTrackingEnabled()) {
            initPusher(vehicleTypeId);
        }

        updateClosestTime(fromAddress);
        order = loadSavedOrder();
        if (viewControlPanel.isAlreadyEnterAllAddresses()) {
            calculatePrice(order);
        }
    }

    /**
     * Converts the pickup JSON to a LatLng for the request below; the panel's vehicle-type ETA
     * display is updated right away, not after the asynchronous reply.
     */
    protected void updateClosestTime(JSONObject fromAddress) {
        LatLng fromLocation = DataUtil.getLocation(fromAddress, "lat", "lng");
        updateClosestTime(fromLocation);
        viewControlPanel.updateClosestTimeVehicleType();
    }

    /**
     * Asks the service for the closest driver of the selected type, then the driving route from
     * that driver to the pickup. The route duration value is divided by 60 with integer division,
     * so 545 shows as 9. "---" means no driver was returned and "--" means the driver has no
     * coordinates or routing failed; when the service itself reports an error the pointer is left
     * unchanged.
     */
    protected void updateClosestTime(final LatLng fromLocation) {
        final String vehicleTypeId = viewControlPanel.getSelectedVehicleTypeId();
        if (vehicleTypeId != null) {
            service.loadClosestDriver(fromLocation, vehicleTypeId, new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult result) {
                    if (!result.containsError()) {
                        JSONObject driver = (JSONObject) result.getData();
                        if (driver == null || driver.length() == 0) {
                            viewMapPointer.stopSearchingWithTime("---");
                            return;
                        }

                        String currentLat = JSONUtil.getString(driver, "current_lat");
                        String currentLng = JSONUtil.getString(driver, "current_lng");
                        if (StringUtil.isNullOrEmpty(currentLat) || StringUtil.isNullOrEmpty(currentLng)) {
                            viewMapPointer.stopSearchingWithTime("--");
                            return;
                        }

                        final LatLng vehicleLocation = new LatLng(Double.parseDouble(currentLat), Double.parseDouble(currentLng));
                        GoogleMapService googleMapService = new GoogleMapService(context, Configuration.getInstance(context).getGoogleMapApiKey());
                        googleMapService.getPolyline(vehicleLocation, fromLocation, GoogleMapService.TRAVEL_MODE_DRIVING, new IGoogleMapServiceHandler() {
                            @Override
                            public void handleGetPolyline(List<LatLng> path, JSONObject distance, JSONObject duration, Error error) {
                                if (error == null) {
                                    long closestTimeToPick = JSONUtil.getLong(duration, "value") / 60;
                                    viewMapPointer.stopSearchingWithTime(String.valueOf(closestTimeToPick));
                                }
                                else {
                                    viewMapPointer.stopSearchingWithTime("--");
                                }
                            }

                            @Override
                            public void handleSearchAddress(List<JSONObject> addresses, Error error) {
                            }

                            @Override
                            public void handleSearchPlace(JSONObject place, Error error) {
                            }

                            @Override
                            public void handleGetAddress(String address, Error error) {
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Resolves the pin location into the pickup address. A null pin writes an error address with
     * null coordinates into the existing pickup object; otherwise the address is reverse-geocoded
     * asynchronously.
     */
    protected void searchFromAddress(final LatLng pinLocation) {
        if (!handleMapMoving) {
            return;
        }

        if (pinLocation == null) {
            viewMapPointer.stopSearchingWithTime("--");
            JSONUtil.put(fromAddress, "address", getContext().getString(R.string.error_search_address));
            JSONUtil.put(fromAddress, "id", null);
            JSONUtil.put(fromAddress, "lat", null);
            JSONUtil.put(fromAddress, "lng", null);
            JSONUtil.put(fromAddress, "error", true);
            JSONUtil.put(order, "from_loc", fromAddress);
            new BundleService(context).saveOrder(order);
            viewControlPanel.displayFromAddress(fromAddress);
        } else {
            Configuration configuration = Configuration.getInstance(getContext());
            GoogleMapService googleMapService = new GoogleMapService(getContext(), configuration.getGoogleMapApiKey());

            final LatLng location = pinLocation;
            googleMapService.getAddress(location, new IGoogleMapServiceHandler() {
                @Override
                public void handleGetAddress(String address, Error error) {
                    boolean isError = false;
                    String latString = null;
                    String lngString = null;

                    // Coordinates are stored only when geocoding succeeded, and only then is the
                    // validate button enabled again (it was disabled in onMapStartMove).
                    if (error == null) {
                        latString = String.valueOf(location.latitude);
                        lngString = String.valueOf(location.longitude);

                        viewControlPanel.enabledValidate(true);
                    } else {
                        isError = true;
                        address = context.getString(R.string.error_search_address);
                    }

                    //Save address
                    fromAddress = new JSONObject();
                    JSONUtil.put(fromAddress, "address", address);
                    JSONUtil.put(fromAddress, "lat", latString);
                    JSONUtil.put(fromAddress, "lng", lngString);
                    JSONUtil.put(fromAddress, "error", isError);

                    // The order is reloaded before from_loc is written so panel changes made while
                    // geocoding are not lost when it is saved.
                    order = loadSavedOrder();
                    JSONUtil.put(order, "from_loc", fromAddress);

                    new BundleService(context).saveOrder(order);
                    viewControlPanel.displayFromAddress(fromAddress);
                }

                @Override
                public void handleSearchPlace(JSONObject place, Error error) {
                }

                @Override
                public void handleSearchAddress(List<JSONObject> addresses, Error error) {
                }

                @Override
                public void handleGetPolyline(List<LatLng> path, JSONObject distance, JSONObject duration, Error error) {
                }
            });
        }
    }

    /**
     * Centres the map on the last stored device location; without one the camera stays where it
     * is.
     */
    public void showCurrentLocation() {
        BundleService bundleService = new BundleService(context);
        LatLng currentLocation = bundleService.loadCurrentLocation();
        if (currentLocation != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, Constant.ZOOM_LEVEL));
        }
    }

    /**
     * Polling fallback for driver tracking, used only when tracking is on and Pusher is off.
     */
    @Override
    protected void doTimerJob() {
        Configuration configuration = Configuration.getInstance(context);
        if (configuration.driverTrackingEnabled() && !configuration.isPusherEnabled()) {
            loadVehicles(fromAddress, viewControlPanel.getSelectedVehicleTypeId());
        }
    }

    /**
     * Fetches the drivers around an address and compares them with the previous drivers map, keyed
     * by vehicle_id, before handing the list to drawVehicles. Nothing is requested while the
     * pickup is null.
     */
    protected void loadVehicles(JSONObject onAddress, String vehicleTypeId) {
        if (onAddress == null) {
            return;
        }

        service.loadDriversAroundLocation(onAddress, vehicleTypeId, new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult result) {
                if (!result.containsError()) {
                    JSONObject driverItems = (JSONObject) result.getData();
                    // An empty reply clears both the remembered drivers and the vehicles on the
                    // map.
                    if (driverItems == null || driverItems.length() == 0) {
                        drivers = new JSONObject();
                        removeVehicles();
                        return;
                    }

                    List<JSONObject> driverList = new ArrayList<JSONObject>();
                    JSONObject driver;
                    String vehicleId;
                    String existLat;
                    String existLng;
                    String currentLat;
                    String currentLng;

                    JSONObject driversByVehicleId = new JSONObject();
                    Iterator<String> vehicleIds = driverItems.keys();
                    while (vehicleIds.hasNext()) {
                        vehicleId = vehicleIds.next();
                        try {
                            driver = driverItems.getJSONObject(vehicleId);
                            // The reply's own keys are only used to iterate; entries are
                            // re-indexed by their vehicle_id field so the next reply can be
                            // matched against them.
                            vehicleId = JSONUtil.getString(driver, "vehicle_id");
                            JSONObject existDriver = JSONUtil.getJSONObject(drivers, vehicleId);
                            if (existDriver != null && existDriver.length() != 0) {
                                existLat = JSONUtil.getString(existDriver, "current_lat");
                                existLng = JSONUtil.getString(existDriver, "current_lng");
                                currentLat = JSONUtil.getString(driver, "current_lat");
                                currentLng = JSONUtil.getString(driver, "current_lng");
                                // "changed" is "0" only when both latitude and longitude strings
                                // equal the previous reply's, for example an unchanged "48.85" and
                                // "2.35"; any difference gives "1".
                                JSONUtil.put(driver, "changed", existLat.equals(currentLat) && existLng.equals(currentLng) ? "0" : "1");
                                driverList.add(driver);
                                JSONUtil.put(driversByVehicleId, vehicleId, driver);
                                continue;
                            }
                        } catch (JSONException ex) {
                            // An entry that is not a JSON object is skipped and leaves the drivers
                            // map.
                            continue;
                        }

                        //New driver
                        JSONUtil.put(driver, "changed", "1");
                        driverList.add(driver);
                        JSONUtil.put(driversByVehicleId, vehicleId, driver);
                    }

                    // The new map replaces the old one, so drivers missing from this reply are
                    // forgotten.
                    drivers = driversByVehicleId;
                    drawVehicles(driverList);
                }
            }
        });
    }

    @Override
    public void onMapClick() {
        viewControlPanel.hideVehicleTypeOptions();
    }

    @Override
    public void onMapStartZoom() {
    }

    /**
     * While panning, the pickup shows a searching placeholder with null coordinates and validation
     * is disabled until onMapEndMove's geocode finishes; the extra alert flag is cleared so the
     * new pickup is checked again.
     */
    @Override
    public void onMapStartMove() {
        if (handleMapMoving) {
            alreadyShowMissingExtraAlert = false;
            LogUtil.d(getClass(), "On map start moving");
            fromAddress = new JSONObject();
            JSONUtil.put(fromAddress, "address", getContext().getString(R.string.searching_address));
            JSONUtil.put(fromAddress, "id", null);
            JSONUtil.put(fromAddress, "lat", null);
            JSONUtil.put(fromAddress, "lng", null);

            viewControlPanel.displayFromAddress(fromAddress);
            viewControlPanel.enabledValidate(false);
            viewMapPointer.startSearching();
        }
    }

    /**
     * isAdded guards against a camera callback arriving after the fragment is detached, when
     * getContext would return null. Geocoding and the ETA lookup start in parallel for the final
     * centre.
     */
    @Override
    public void onMapEndMove(LatLng centerLocation) {
        if (handleMapMoving) {
            LogUtil.d(getClass(), "On map end moving");
            if (isAdded()) {
                searchFromAddress(centerLocation);
                updateClosestTime(centerLocation);
            }
        }
    }

    /**
     * Stops map handling so panning while the dialog is open cannot overwrite the pickup, then
     * opens the address dialog in pickup mode.
     */
    @Override
    public void onSelectFromAddress(JSONObject fromAddress) {
        handleMapMoving = false;
        this.fromAddress = fromAddress;
        currentDialog = AddressSearchDialog.newInstance(fromAddress, toAddress, true, menuHandler, authHandler, this);
        currentDialog.show(getFragmentManager(), "AddressSearchDialog");
        resetFocusPath();
    }

    /**
     * Same as the pickup case, with the dialog opened for the destination.
     */
    @Override
    public void onSelectToAddress(JSONObject toAddress) {
        handleMapMoving = false;
        this.toAddress = toAddress;
        currentDialog = AddressSearchDialog.newInstance(fromAddress, toAddress, false, this, authHandler, this);
        currentDialog.show(getFragmentManager(), "AddressSearchDialog");
        resetFocusPath();
    }

    /**
     * Stores the return address and opens the return address search dialog, with map handling
     * switched off.
     */
    @Override
    public void onSelectReturnAddress(JSONObject returnAddress) {
        handleMapMoving = false;
        this.returnAddress = returnAddress;
        currentDialog = AddressReturnSearchDialog.newInstance(returnAddress, this, authHandler, this);
        currentDialog.show(getFragmentManager(), AddressReturnSearchDialog.class.getName());
        resetFocusPath();
    }

    /**
     * Subclass hook called after a route is drawn and saved, with the raw distance value and the
     * duration already divided by 60.
     */
    protected abstract void afterDrawingRoute(long distance, long duration);

    @Override
    public void reloadMenu() {
    }

    @Override
    public void onShowSelectCompany(JSONObject company) {
    }

    @Override
    public void onSelectCompany(JSONObject company) {
    }

    @Override
    public void onEnterOrderOptions() {
    }

    @Override
    public void onShowOrderOptions() {
        currentDialog = OrderOptionsDialog.newInstance(viewControlPanel.getSelectedVehicleTypeId(), this);
        currentDialog.show(getFragmentManager(), "OrderOptionsDialog");
    }

    /**
     * Both payment callbacks update the panel first because loadSavedOrder copies the payment type
     * from it into the stored order.
     */
    @Override
    public void onSelectPaymentType(JSONObject paymentType) {
        viewControlPanel.onSelectPaymentType(paymentType);
        loadSavedOrder();
    }

    @Override
    public void onSelectCard(JSONObject card) {
        viewControlPanel.onSelectCard(card);
        loadSavedOrder();
    }

    /**
     * The payment dialog opens only when more than one payment type is stored; with none or one
     * there is nothing to choose.
     */
    @Override
    public void onShowPaymentType() {
        BundleService bundleService = new BundleService(context);
        List<JSONObject> paymentTypeList = bundleService.loadPaymentTypes();
        if (paymentTypeList != null && paymentTypeList.size() > 1) {
            currentDialog = PaymentTypeDialog.newInstance(menuHandler, authHandler, this);
            currentDialog.show(getFragmentManager(), PaymentTypeDialog.class.getName());
        }
    }

    /**
     * Re-enables map handling, clears the destination and the map drawings, recentres on the
     * device and shows the pointer again for a new booking.
     */
    @Override
    public void onReset() {
        handleMapMoving = true;
        toAddress = null;
        clearMap();
        showCurrentLocation();
        viewMapPointer.setVisibility(View.VISIBLE);
        viewControlPanel.reset();
    }

    /**
     * Draws the route from pickup to destination using the reserved time, or now for an immediate
     * order, as departure time in whole seconds, for example 90500 ms gives "90".
     */
    protected void drawOnwardRoute() {
        LatLng fromLocation = DataUtil.getLocation(fromAddress, "lat", "lng");
        LatLng toLocation = DataUtil.getLocation(toAddress, "lat", "lng");

        Date momentDate = viewControlPanel.getReservedTime();
        if (momentDate == null) {
            momentDate = new Date();
        }
        long moment = momentDate.getTime() / 1000;
        String departTime = String.valueOf(moment);

        drawOnwardRoute(fromLocation, toLocation, departTime, R.color.blue, new IDrawRouteHandler() {
            @Override
            public void errorDrawing(String errorMessage) {
            }

            // Validation stays disabled while the route is computed, so no order can be sent
            // without distance and duration.
            @Override
            public void beforeDrawing() {
                viewControlPanel.enabledValidate(false);
            }

            @Override
            public void afterDrawing(JSONObject distance, JSONObject duration) {
                viewControlPanel.enabledValidate(true);

                // Distance is stored as its raw value and duration divided by 60, both as strings,
                // because isValidData only accepts non-empty strings.
                order = loadSavedOrder();

                long distanceValue = JSONUtil.getLong(distance, "value");
                JSONUtil.put(order, "distance", String.valueOf(distanceValue));
                long durationValue = JSONUtil.getLong(duration, "value") / 60;
                JSONUtil.put(order, "duration", String.valueOf(durationValue));
                new BundleService(context).saveOrder(order);

                afterDrawingRoute(distanceValue, durationValue);
            }
        });
    }

    /**
     * Menu calls are forwarded to the host's menu handler and silently ignored when none is set.
     */
    @Override
    public void onSelectMenu(int menuId) {
        if (menuHandler != null) {
            menuHandler.onSelectMenu(menuId);
        }
    }

    @Override
    public void onSelectMenu(BaseMenu menu) {
        if (menuHandler != null) {
            menuHandler.onSelectMenu(menu);
        }
    }

    @Override
    public void selectMenuId(int menuId) {
        if (menuHandler != null) {
            menuHandler.selectMenuId(menuId);
        }
    }

    @Override
    public void selectCurrentOrders(String orderId) {
        if (menuHandler != null) {
            menuHandler.selectCurrentOrders(orderId);
        }
    }

    @Override
    public void selectReservedOrders(String orderId) {
        if (menuHandler != null) {
            menuHandler.selectReservedOrders(orderId);
        }
    }

    @Override
    public void onDismissDialog() {
        currentDialog = null;
    }

    /**
     * Takes both addresses from the search dialog, saves them into the order, hides the pointer
     * because the pickup no longer follows the map centre, and draws the route.
     */
    @Override
    public void onShowFullAddress(JSONObject fromAddress, JSONObject toAddress) {
        handleMapMoving = false;
        String newFromAddressId = JSONUtil.getString(fromAddress, "id");
        String oldFromAddressId = JSONUtil.getString(this.fromAddress, "id");
        // A different pickup id means a different place, so the airport or station extras must be
        // asked for again.
        if (!StringUtil.equal(oldFromAddressId, newFromAddressId)) {
            alreadyShowMissingExtraAlert = false;
        }
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;

        order = loadSavedOrder();
        JSONUtil.put(order, "from_loc", fromAddress);
        JSONUtil.put(order, "to_loc", toAddress);

        new BundleService(context).saveOrder(order);

        viewControlPanel.displayFullAddress(fromAddress, toAddress);
        viewMapPointer.setVisibility(View.GONE);

        drawOnwardRoute();
    }

    /**
     * The route is redrawn when both addresses are set because the departure time passed to
     * drawOnwardRoute depends on the order type.
     */
    @Override
    public void onSelectOrderType(boolean reserved, Date reservedTime, boolean isDepartureTime) {
        viewControlPanel.displayOrderType(reserved, reservedTime, isDepartureTime);
        loadSavedOrder();
        if (viewControlPanel.isAlreadyEnterAllAddresses()) {
            drawOnwardRoute();
        }
    }

    /**
     * Opens the order type dialog with the current values; its choice comes back through
     * onSelectOrderType.
     */
    @Override
    public void onShowOrderTypeOptions(boolean reserved, Date reservedTime, boolean isDepartureTime) {
        currentDialog = OrderTypeDialog.newInstance(reserved, reservedTime, isDepartureTime, this, this);
        currentDialog.show(getFragmentManager(), "OrderTypeDialog");
    }

    @Override
    public void onChangeShowVehicleTypeOptions() {
        viewControlPanel.onChangeShowVehicleTypeOptions();
    }

    /**
     * The panel is updated before loadSavedOrder so the new vehicle type id is copied into the
     * order.
     */
    @Override
    public void onSelectVehicleType(JSONObject vehicleType) {
        viewControlPanel.onSelectVehicleType(vehicleType);
        loadSavedOrder();
    }

    /**
     * Reopens the address dialog in destination mode with the current pickup.
     */
    @Override
    public void onValidateDeparture() {
        currentDialog = AddressSearchDialog.newInstance(fromAddress, toAddress, false, this, authHandler, this);
        currentDialog.show(getFragmentManager(), "AddressSearchDialog");
    }

    /**
     * Final check before booking: map handling stops, the order is rebuilt and validated, a card
     * payment needs a stored default card, then the flow either opens the choose-driver dialog or
     * creates the order directly.
     */
    @Override
    public void onValidateAllAddresses() {
        handleMapMoving = false;
        order = loadSavedOrder();

        if (isValidData()) {
            Configuration configuration = Configuration.getInstance(context);
            BundleService bundleService = new BundleService(context);
            if (configuration.paymentEnabled()) {
                String paymentTypeId = JSONUtil.getString(order, "payment_type_id");
                if (bundleService.isPaymentByCard(paymentTypeId)) {
                    JSONObject creditCard = bundleService.loadDefaultCreditCard();
                    if (JSONUtil.isEmpty(creditCard)) {
                        showAlert(context.getString(R.string.must_select_credit_card));
                        return;
                    }
                }
            }

            if (configuration.enableChooseDriver()) {
                showChooseDriver(order);
            }
            else {
                createOrder(order);
            }
        }
    }

    protected void confirmOrder(JSONObject order) {
    }

    /**
     * Lets the user pick a driver in a dialog that receives the order and this fragment as
     * callback.
     */
    protected void showChooseDriver(JSONObject order) {
        OrderChooseDriverDialog orderChooseDriverDialog = OrderChooseDriverDialog.newInstance(order, menuHandler, authHandler, this);
        orderChooseDriverDialog.show(getFragmentManager(), OrderChooseDriverDialog.class.getName());
    }

    /**
     * Shows the waiting-for-driver dialog and resets the map so the next booking starts clean.
     */
    protected void showWaitDriver() {
        OrderWaitDriverDialog dialog = OrderWaitDriverDialog.newInstance(menuHandler, authHandler, this);
        dialog.show(getFragmentManager(), OrderWaitDriverDialog.class.getName());
        onReset();
    }

    /**
     * Sends a freshly rebuilt order after validating it again; on success the server's order
     * replaces the stored one before the waiting dialog is shown, and on error the result text is
     * shown as an alert.
     */
    protected void createOrder(JSONObject order) {
        final JSONObject myOrder = loadSavedOrder();

        if (isValidData()) {
            showWaitingDialog(getString(R.string.processing_request));
            service.createOrder(myOrder, new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult result) {
                    hideWaitingDialog();
                    if (result.containsError()) {
                        showAlert(result.toString());
                        return;
                    }

                    JSONObject order = (JSONObject) result.getData();
                    BundleService bundleService = new BundleService(context);
                    bundleService.saveOrder(order);
                    showWaitDriver();
                }
            });
        }
    }

    /**
     * Disables validation while the price is requested and re-enables it when any reply arrives,
     * error or not. The waiting dialog is only shown while the fragment is visible.
     */
    protected void calculatePrice(JSONObject currentOrder) {
        viewControlPanel.enabledValidate(false);
        order = loadSavedOrder();
        if (isValidData()) {
            if (isVisible()) {
                showWaitingDialog(getString(R.string.calculating_price));
            }
            service.getPrice(order, new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult result) {
                    hideWaitingDialog();
                    viewControlPanel.enabledValidate(true);

                    if (result.containsError()) {
                        showAlert(result.toString());
                        return;
                    }

                    // The whole price detail is saved into the order under "price", while only its
                    // total is shown on the panel.
                    JSONObject data = (JSONObject) result.getData();
                    JSONObject priceDetail = JSONUtil.getJSONObject(data, "price");
                    JSONUtil.put(order, "price", priceDetail);
                    new BundleService(context).saveOrder(order);

                    String total = JSONUtil.getString(priceDetail, "total");
                    viewControlPanel.displayPrice(total, null, null);
                }
            });
        }
    }

    /**
     * Checks the rebuilt order in a fixed order (order type, distance, duration, payment type);
     * the first missing value shows its alert and returns false.
     */
    protected boolean isValidData() {
        if (StringUtil.isNullOrEmpty(JSONUtil.getString(order, "order_type"))) {
            showAlert(context.getString(R.string.empty_order_type));
        }
        else if (StringUtil.isNullOrEmpty(JSONUtil.getString(order, "distance"))) {
            showAlert(context.getString(R.string.empty_distance));
        }
        else if (StringUtil.isNullOrEmpty(JSONUtil.getString(order, "duration"))) {
            showAlert(context.getString(R.string.empty_duration));
        }
        else if (StringUtil.isNullOrEmpty(JSONUtil.getString(order, "payment_type_id"))) {
            showAlert(context.getString(R.string.empty_payment_type));
        }
        else if (alreadyShowMissingExtraAlert) {
            return true;
        }
        else {
            // For a pickup whose place id is a known airport or station, both a flight or train
            // number and a meeting place are needed; if either is empty, the first attempt shows
            // the alert and fails.
            JSONObject fromLoc = JSONUtil.getJSONObject(order, "from_loc");
            String placeId = JSONUtil.getString(fromLoc, "id");
            BundleService bundleService = new BundleService(context);
            if (bundleService.isAirportOrStation(placeId)) {
                JSONObject extra = JSONUtil.getJSONObject(order, "extra");
                String flightTrainNo = JSONUtil.getString(extra, "flight_train_no");
                String meetingPlace = JSONUtil.getString(extra, "meeting_place");
                if (StringUtil.isNullOrEmpty(flightTrainNo) || StringUtil.isNullOrEmpty(meetingPlace)) {
                    showAlert(context.getString(R.string.missing_extra_for_airport_station));
                    alreadyShowMissingExtraAlert = true;
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Disconnects Pusher before the fragment stops so no location events are handled while it is
     * off screen; onStart reconnects it.
     */
    @Override
    public void onStop() {
        if (pusher != null) {
            pusher.disconnect();
        }
        super.onStop();
    }
}
