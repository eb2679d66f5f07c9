/*
 * Base for a trip screen that shows an order's onward route and optional return route on a map,
 * and polls the server for the order's current state. onActivityCreated takes the order from
 * setOrder or from the saved current order, then reads its id and locations and sets up the map.
 * Unless the map is static, it also starts the parent's timer job, and each run of doTimerJob
 * calls loadOrder. Each fresh order from the server replaces order, is saved through BundleService
 * and is passed to the subclass's checkOrderStatus. The isBusy and stopLoadOrder flags are shared
 * by polling, cancelling and handleServiceResult so that their requests do not overlap.
 */
package com.bb.vtc.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.ICurrentOrderHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.bb.vtc.view.TouchUpRedirectLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public abstract class MapTripFragment extends MapFragment {
    protected JSONObject driverInfo;
    /**
     * fromLoc and toLoc always come from the order, but returnLoc stays null when the order has no
     * return location, and showReturnRoute checks for exactly that.
     */
    protected LatLng fromLoc, toLoc, returnLoc;
    protected String orderId;
    protected TextView txvStatus;
    protected Button btnLeft, btnRight;
    protected ICurrentOrderHandler currentOrderHandler;
    protected BundleService bundleService;
    /**
     * isBusy blocks polling while a request or dialog is pending, stopLoadOrder pauses polling
     * around a cancel, and staticMap picks the plain map setup with no polling.
     */
    protected boolean isBusy, isOrderFinished, staticMap, stopLoadOrder;

    /**
     * Called after each newer order is stored in order, so that the subclass can react to its
     * state.
     */
    protected abstract void checkOrderStatus();

    /**
     * Receives the server's answer to cancelOrder after the waiting dialog is hidden; isBusy and
     * stopLoadOrder are still set at that point.
     */
    protected abstract void handleCancel(ServiceResult serviceResult);

    protected abstract void handleRightButton();

    public MapTripFragment() {
        isOrderFinished = false;
        staticMap = false;
        stopLoadOrder = false;
    }

    /**
     * Must be set before onCreateView and onActivityCreated, since initControls, initMap and
     * onActivityCreated all read it.
     */
    public void setStaticMap(boolean staticMap) {
        this.staticMap = staticMap;
    }

    /**
     * If this is not called before onActivityCreated, the order is loaded from BundleService
     * instead.
     */
    public void setOrder(JSONObject order) {
        this.order = order;
    }

    public boolean isOrderFinished() {
        return isOrderFinished;
    }

    public void setCurrentOrderHandler(ICurrentOrderHandler currentOrderHandler) {
        this.currentOrderHandler = currentOrderHandler;
    }

    /**
     * The onward route is drawn in blue and the return route in red; the red one appears only when
     * returnLoc was found in the order.
     */
    @Override
    protected void onMapInitialized(){
        showOnwardRoute(R.color.blue);
        showReturnRoute(R.color.red);
    }

    @Override
    protected void initMap(View view, Bundle savedInstanceState) {
        // An interactive map uses the parent's setup; the branch below builds the static variant
        // by hand.
        if(staticMap == false) {
            super.initMap(view, savedInstanceState);
        }
        else{
            mapView = view.findViewById(R.id.map_view);
            // The static path forwards onCreate and onResume to the MapView itself, because the
            // parent's setup is skipped.
            mapView.onCreate(savedInstanceState);
            mapView.onResume();

            // A failure here is only logged; getMapAsync is still called after it.
            try {
                MapsInitializer.initialize(this.getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    map.getUiSettings().setCompassEnabled(false);
                    map.getUiSettings().setScrollGesturesEnabled(true);
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.getUiSettings().setZoomGesturesEnabled(true);

                    // Static map never shows the user's location; ask for permissions if missing
                    if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                        map.setMyLocationEnabled(false);
                        map.getUiSettings().setMyLocationButtonEnabled(false);
                    } else
                        requestPermissions(new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_CODE_LOCATION);

                    // Routes are drawn only once map has been assigned, even when the permission
                    // request was just sent.
                    onMapInitialized();
                }
            });
        }
        // Runs for both map modes, handing touches on the wrapper to the map view and registering
        // this fragment for the map events handled below.
        TouchUpRedirectLayout layout = view.findViewById(R.id.touch_wrapper);
        layout.setTargetViewId(R.id.map_view);
        layout.setMapEventHandler(this);
    }

    /**
     * Hides both buttons while a request runs; endOperation only closes the dialog, so nothing
     * here makes the buttons visible again.
     */
    protected void startOperation() {
        btnLeft.setVisibility(View.INVISIBLE);
        btnRight.setVisibility(View.INVISIBLE);
        showWaitingDialog(context.getString(R.string.processing_request));
    }

    protected void endOperation() {
        hideWaitingDialog();
    }

    /**
     * Needs the view field, so it runs from onCreateView right after inflation; both buttons start
     * invisible until a subclass shows them.
     */
    protected void initControls() {
        txvStatus = view.findViewById(R.id.txv_status);
        btnLeft = view.findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleLeftButton();
            }
        });

        btnRight = view.findViewById(R.id.btn_right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleRightButton();
            }
        });

        if(staticMap == true)
            txvStatus.setVisibility(View.GONE);

        btnLeft.setVisibility(View.INVISIBLE);
        btnRight.setVisibility(View.INVISIBLE);

    }

    /**
     * Handles the result of an order action. Polling can resume afterwards because stopLoadOrder
     * is cleared. If the order no longer exists, the saved order is cleared and the screen is
     * dismissed. A duplicated action takes the returned data as the current order. Any other error
     * shows an alert, and isBusy is cleared only when that alert closes.
     */
    protected void handleServiceResult(ServiceResult serviceResult) {
        hideWaitingDialog();
        stopLoadOrder = false;
        // The return value is ignored here, unlike in loadOrder, so the result is still processed
        // after a session-expired check.
        handleSessionExpired(serviceResult);

        if (serviceResult.containsError()) {
            String errorCode = serviceResult.getCode();

            if (Constant.CODE_NO_SUCH_ITEM.equals(errorCode)) {
                order = null;
                // Saves the now-null order as the current order before dismissing.
                new BundleService(getContext()).saveCurrentOrder(order);
                dismiss(true);
            } else if (Constant.CODE_ACTION_DUPLICATED.equals(errorCode)) {
                order = (JSONObject) serviceResult.getData();
                new BundleService(getContext()).saveCurrentOrder(order);
                checkOrderStatus();
            } else {
                showAlert(serviceResult.toString(), new IAlertHandler() {
                    @Override
                    public void onClose() {
                        isBusy = false;
                    }
                });
            }
        } else {
            order = (JSONObject) serviceResult.getData();
            new BundleService(getContext()).saveCurrentOrder(order);
            checkOrderStatus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigning the inherited view field here is what lets initControls find its children.
        view = inflater.inflate(R.layout.fragment_map_trip, container, false);

        initControls();

        return view;
    }

    /**
     * Subclasses can override this to change the confirmation message.
     */
    protected String getConfirmCancelText() {
        return context.getString(R.string.confirm_cancel);
    }

    /**
     * Both flags are set before the dialog opens so that the timer cannot poll while the user
     * decides. Cancelling the dialog clears them both. Confirming leaves them set while the cancel
     * request runs, and handleCancel then receives the result.
     */
    protected void cancelOrder() {
        stopLoadOrder = true;
        isBusy = true;
        showConfirm(getConfirmCancelText(), new IConfirmHandler() {
            @Override
            public void onConfirm() {
                showWaitingDialog(getString(R.string.processing_request));
                // The id is read again from the current order rather than from the orderId field.
                String orderId = JSONUtil.getString(order, "id");
                service.cancelOrder(orderId, new IServiceResultHandler() {
                    @Override
                    public void onReceiveResult(ServiceResult serviceResult) {
                        hideWaitingDialog();
                        handleCancel(serviceResult);
                    }
                });
            }

            @Override
            public void onCancel() {
                stopLoadOrder = false;
                isBusy = false;
            }
        });
    }

    /**
     * By default the left button cancels the order.
     */
    protected void handleLeftButton() {
        cancelOrder();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The services are created before the order is read, because loading the saved order needs
        // bundleService.
        service = new NetworkService(context);
        bundleService = new BundleService(context);

        if (order == null)
            order = bundleService.loadCurrentOrder();

        orderId = JSONUtil.getString(order, "id");
        // The locations must be read before initMap, because onMapInitialized draws the routes
        // from them.
        fromLoc = DataUtil.getLocation(JSONUtil.getJSONObject(order, "from_loc"), "lat", "lng");
        toLoc = DataUtil.getLocation(JSONUtil.getJSONObject(order, "to_loc"), "lat", "lng");
        JSONObject retour = JSONUtil.getJSONObject(order,"return_loc");
        // returnLoc is set only when return_loc has at least one key; otherwise it stays null.
        if(retour.length() > 0)
            returnLoc = DataUtil.getLocation(retour, "lat", "lng");

        initMap(view, savedInstanceState);

        // A static map hides the status text and never starts polling, so loadOrder is not called
        // in that mode.
        if(staticMap == true)
            txvStatus.setVisibility(View.GONE);
        else
            startDoTimerJob();
    }

    protected void showOnwardRoute(int colorId){
        // The route handler callbacks are left empty, so distance, duration and drawing errors are
        // all ignored.
        drawOnwardRoute(fromLoc, toLoc, null, colorId, new IDrawRouteHandler() {
            @Override
            public void beforeDrawing() {

            }

            @Override
            public void afterDrawing(JSONObject distanceData, JSONObject durationData) {

            }

            @Override
            public void errorDrawing(String message) {

            }
        });
    }

    protected void showReturnRoute(int colorId){
        if(returnLoc == null)
            return;

        // The return leg starts at the onward destination toLoc and ends at returnLoc.
        drawReturnRoute(toLoc, returnLoc, null, colorId, new IDrawRouteHandler() {
            @Override
            public void beforeDrawing() {

            }

            @Override
            public void afterDrawing(JSONObject distanceData, JSONObject durationData) {

            }

            @Override
            public void errorDrawing(String message) {

            }
        });
    }

    @Override
    public void onMapStartMove(){
        // The map event callbacks below only log; subclasses can override them.
        LogUtil.d(getClass(), "Start move");
    }

    @Override
    public void onMapEndMove(LatLng latLng){
        LogUtil.d(getClass(), "End move");
    }

    @Override
    public void onMapClick(){
        LogUtil.d(getClass(), "Map click");
    }

    @Override
    protected void doTimerJob(){
        // A tick is skipped while a request or dialog holds isBusy, or while a cancel has paused
        // polling.
        if(isBusy || stopLoadOrder)
            return;
        loadOrder();
    }

    protected void loadOrder() {
        // Set before the request so that timer ticks arriving before the reply are skipped.
        isBusy = true;
        service.loadOrder(orderId, new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                if (handleSessionExpired(serviceResult)) {
                    // An expired session stops the timer and leaves isBusy set, so polling does
                    // not resume here.
                    endDoTimerJob();
                } else if (!serviceResult.containsError()) {
                    order = (JSONObject) serviceResult.getData();
                    bundleService.saveCurrentOrder(order);
                    checkOrderStatus();
                    isBusy = false;
                } else
                    isBusy = false;
            }
        });
    }
}
