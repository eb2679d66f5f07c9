/*
 * Shows one order's details for both client and driver roles. Subclasses supply loading, button
 * actions and status checks, while this class finds the shared views, renders the order JSON into
 * them and wires the buttons and options icon to those hooks. loadControls must run before
 * displayData, startOperation or endOperation, since those use the views and service it creates.
 * The order must be set before initOrderChangedPusher, which builds its event name from the order
 * id and reloads the order whenever the server signals a change. The Pusher connection is closed
 * in onDestroy.
 */
package com.bb.vtc.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.vtc.R;
import com.bb.vtc.dialog.OrderExtraDialog;
import com.bb.vtc.handler.IEventServiceHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.BaseOrderUtil;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.util.Date;

import org.json.JSONObject;

/**
 * This class is base fragment for client and driver to view the order information
 */
public abstract class OrderBaseFragment extends TimerJobFragment {
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the calendar
     * prompt.
     */
    static final int REQUEST_CODE_CALENDER_PERMISSION = 1123;
    protected TextView txvPrice;
    protected TextView txvStatus;
    protected TextView txvFromAddress;
    protected TextView txvToAddress;
    protected TextView txvVehicleType;
    protected TextView txvOrderType;
    protected TextView txvPickTime;
    protected TextView txvLuggage;
    protected TextView txvPassenger;
    protected TextView txvTripType;
    protected TextView txvReturnAddress;
    protected TextView txvReturnAfterMin;
    protected TextView txvReturnTimeUnit;
    protected TextView txvDistance;
    protected TextView txvDuration;
    protected TextView txvPaymentMethod;
    protected ImageView imvVehicleType;
    protected ImageView imvOptions;
    protected View viewReturnAddress;
    protected View viewReturnTime;
    protected Button btnLeft;
    protected Button btnRight;
    /**
     * Order JSON read by displayPrice, the extra dialog and the Pusher event name, so it must be
     * set before any of them run.
     */
    protected JSONObject order;
    protected boolean stopLoadOrder;
    protected boolean back;
    protected NetworkService service;
    protected boolean alreadyExpired;
    protected IEventServiceHandler eventServiceHandler;
    /**
     * Kept so onDestroy can disconnect it; null before initOrderChangedPusher runs and after
     * destroy.
     */
    private Pusher orderChangedPusher;

    public void setOrder(JSONObject order) {
        this.order = order;
    }

    public void setBack(boolean back) {
        this.back = back;
    }

    protected abstract void loadOrder();

    protected abstract void handleLeftButton();

    protected abstract void handleRightButton();

    protected abstract void checkOrderStatus();

    protected void initOrderChangedPusher() {
        PusherOptions options = new PusherOptions();
        options.setCluster(Configuration.getInstance(context).getPusherCluster());
        Pusher pusher = new Pusher(Configuration.getInstance(context).getPusherAppKey(), options);

        Channel channel = pusher.subscribe("order_channel");

        BundleService bundleService = new BundleService(context);
        String userId = bundleService.loadUserId();

        // With order id 42 and user id 7 this gives "42_order_changed_to_user_id_7", so only
        // changes to this order aimed at the signed-in user trigger a reload.
        String eventName = JSONUtil.getString(order, "id") + "_order_changed_to_user_id_" + userId;

        channel.bind(eventName, new SubscriptionEventListener() {
            @Override
            public void onEvent(final String channelName, final String eventName, final String data) {
                // Pusher delivers events on its own thread, and loadOrder updates views, so the
                // reload is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadOrder();
                    }
                });
            }
        });

        // Connects only after the listener is bound, so an event for this order cannot arrive
        // before there is a handler for it.
        pusher.connect();
        orderChangedPusher = pusher;
    }

    @Override
    public void onDestroy() {
        // Disconnecting stops callbacks into a destroyed fragment, and setting the field to null
        // makes a repeated call do nothing.
        if (orderChangedPusher != null) {
            orderChangedPusher.disconnect();
            orderChangedPusher = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dismiss(boolean unloadFragment) {
        // isBusy stays true while teardown runs, and the timer job is stopped so it cannot fire
        // during or after the dismissal.
        isBusy = true;
        endDoTimerJob();
        boolean result = super.dismiss(unloadFragment);
        // When state has already been saved, only the busy flag is cleared and the menu is left
        // unchanged.
        if (savedState) {
            isBusy = false;
        } else {
            // A false result from the base dismiss leads to a switch to the map menu entry that
            // matches the stored role. This method returns true whatever the base returned.
            if (!result) {
                BundleService bundleService = new BundleService(context);
                boolean isClient = bundleService.isClient();
                if (menuHandler != null) {
                    if (isClient) {
                        menuHandler.selectMenuId(Constant.MENU_ID_MAP_CLIENT);
                    } else {
                        menuHandler.selectMenuId(Constant.MENU_ID_MAP_DRIVER);
                    }
                }
            }
            isBusy = false;
        }
        return true;
    }

    /**
     * findViewById returns null for ids a layout lacks, which is why the buttons, the options icon
     * and several text views are null-checked here and in displayData.
     */
    protected void loadControls() {
        txvPrice = view.findViewById(R.id.txv_price);
        txvStatus = view.findViewById(R.id.txv_status);
        txvFromAddress = view.findViewById(R.id.txv_from_address);
        txvToAddress = view.findViewById(R.id.txv_to_address);
        txvVehicleType = view.findViewById(R.id.txv_vehicle_type);
        txvOrderType = view.findViewById(R.id.txv_order_type);
        txvPickTime = view.findViewById(R.id.txv_pick_time);
        txvLuggage = view.findViewById(R.id.txv_luggage);
        txvPassenger = view.findViewById(R.id.txv_passenger);
        txvDistance = view.findViewById(R.id.txv_distance);
        txvDuration = view.findViewById(R.id.txv_duration);
        txvPaymentMethod = view.findViewById(R.id.txv_payment_method);
        txvReturnAfterMin = view.findViewById(R.id.txv_return_after_min);
        txvReturnAddress = view.findViewById(R.id.txv_return_address);
        txvReturnTimeUnit = view.findViewById(R.id.txv_return_time_unit);
        viewReturnAddress = view.findViewById(R.id.view_return_address);
        viewReturnTime = view.findViewById(R.id.view_return_time);
        imvVehicleType = view.findViewById(R.id.imv_vehicle_type);
        btnLeft = view.findViewById(R.id.btn_left);
        if (btnLeft != null) {
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLeftButton();
                }
            });
        }
        btnRight = view.findViewById(R.id.btn_right);
        if (btnRight != null) {
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRightButton();
                }
            });
        }
        ImageView imvExtra = view.findViewById(R.id.imv_extra);
        if (imvExtra != null) {
            imvExtra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the options dialog for the current order, passing the handlers on so
                    // the dialog can act on menus and auth. The class name serves as the fragment
                    // tag.
                    OrderExtraDialog dialog = OrderExtraDialog.newInstance(order, menuHandler, authHandler);
                    dialog.show(getFragmentManager(), OrderExtraDialog.class.getName());
                }
            });
        }

        // Network calls made by subclasses depend on this service, so they need loadControls to
        // have run first.
        service = new NetworkService(getContext());
    }

    /**
     * Reads order.price.total and order.price.currency.symbol; for example, total "25.00" and
     * symbol "€" are handed to formatPrice together. The price view is optional.
     */
    protected void displayPrice() {
        JSONObject priceObject = JSONUtil.getJSONObject(order, "price");
        String price = JSONUtil.getString(priceObject, "total");
        String currencySymbol = JSONUtil.getString(JSONUtil.getJSONObject(priceObject, "currency"), "symbol");
        if (txvPrice != null) {
            txvPrice.setText(DataUtil.formatPrice(price, currencySymbol));
        }
    }

    /**
     * Does nothing for a null order or an empty JSON object. The status, address, order type, pick
     * time, distance and duration views are used without null checks, so layouts must include
     * them.
     */
    protected void displayData(JSONObject order) {
        if (order != null && order.length() != 0) {
            txvStatus.setText(JSONUtil.getString(order, "status_name"));

            JSONObject fromLoc = JSONUtil.getJSONObject(order, "from_loc");
            txvFromAddress.setText(JSONUtil.getString(fromLoc, "address"));

            JSONObject toLoc = JSONUtil.getJSONObject(order, "to_loc");
            txvToAddress.setText(JSONUtil.getString(toLoc, "address"));

            String tripType = JSONUtil.getString(order, "trip_type");
            // For round trips the return rows are shown and filled, and the time unit comes from
            // stored settings rather than from the order. These return views are not null-checked
            // in this branch, while the one-way branch tolerates their absence.
            if (Constant.TRIP_TYPE_ROUND.equals(tripType)) {
                if (txvTripType != null) {
                    txvTripType.setText(context.getString(R.string.round_trip));
                }
                viewReturnAddress.setVisibility(View.VISIBLE);
                viewReturnTime.setVisibility(View.VISIBLE);
                JSONObject returnLoc = JSONUtil.getJSONObject(order, "return_loc");
                txvReturnAddress.setText(JSONUtil.getString(returnLoc, "address"));
                txvReturnAfterMin.setText(JSONUtil.getString(order, "return_after_min"));

                BundleService bundleService = new BundleService(context);
                txvReturnTimeUnit.setText(bundleService.loadTimeUnit());
            } else {
                if (txvTripType != null) {
                    txvTripType.setText(context.getString(R.string.oneway));
                }
                if (viewReturnAddress != null) {
                    viewReturnAddress.setVisibility(View.GONE);
                }
                if (viewReturnTime != null) {
                    viewReturnTime.setVisibility(View.GONE);
                }
            }

            boolean isNow = Constant.ORDER_TYPE_IMMEDIATE.equals(JSONUtil.getString(order, "order_type"));
            if (isNow) {
                // Hide pick time
                txvPickTime.setVisibility(View.INVISIBLE);
                txvOrderType.setText(context.getString(R.string.immediate));
            } else {
                // Reservation
                Date pickTime = DateUtil.parseDate(JSONUtil.getString(order, "pick_time"), "yyyy-MM-dd HH:mm:ss");
                String pickTimeStr = DataUtil.toAppDateTime(pickTime, context);
                txvPickTime.setVisibility(View.VISIBLE);
                txvPickTime.setText(pickTimeStr);
                txvOrderType.setText(context.getString(R.string.reservation));
            }

            if (txvPassenger != null) {
                String passenger = JSONUtil.getString(order, "passengers");
                txvPassenger.setText(passenger);
            }

            if (txvLuggage != null) {
                String luggage = JSONUtil.getString(order, "luggages");
                txvLuggage.setText(luggage);
            }

            txvDistance.setText(BaseOrderUtil.getDistance(order, context));
            txvDuration.setText(BaseOrderUtil.getDuration(order, context));

            displayPrice();

            // Payment method and vehicle type names are looked up by id in locally stored lists
            // rather than read from the order itself.
            BundleService bundleService = new BundleService(context);

            if (txvPaymentMethod != null) {
                String paymentTypeId = JSONUtil.getString(order, "payment_type_id");
                JSONObject paymentMethodObject = bundleService.loadPaymentTypeById(paymentTypeId);
                String paymentMethod = JSONUtil.getString(paymentMethodObject, "name");
                txvPaymentMethod.setText(paymentMethod);
            }

            if (txvVehicleType != null) {
                // Load vehicle type from local
                JSONObject vehicleTypeObject = JSONUtil.getJSONObject(order, "vehicle_type");
                String vehicleTypeId = JSONUtil.getString(vehicleTypeObject, "id");
                JSONObject vehicleType = bundleService.loadVehicleType(vehicleTypeId);
                txvVehicleType.setText(JSONUtil.getString(vehicleType, "name"));
                if (imvVehicleType != null) {
                    // Uses the vehicle type's "select_icon_url" entry, and the image loader fills
                    // the view asynchronously.
                    String vehicleTypeIconUrl = bundleService.loadVehicleTypeIconUrl(vehicleType, "select_icon_url");
                    LogUtil.d(getClass(), "Vehicle type icon url = " + vehicleTypeIconUrl);
                    ImageLoader.getInstance().displayImage(vehicleTypeIconUrl, imvVehicleType);
                }
            }
        }
    }

    protected void startOperation() {
        // Hiding both buttons while the waiting dialog is up prevents a second action from being
        // triggered mid-request. endOperation reverses this, and both assume the buttons exist.
        btnLeft.setVisibility(View.GONE);
        btnRight.setVisibility(View.GONE);
        showWaitingDialog(context.getString(R.string.processing_request));
    }

    protected void endOperation() {
        hideWaitingDialog();
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
    }

    /* START:PERMISSION_HANDLER */
    public void requestAccessToCalendar() {
        // The prompt is shown when either permission is missing. Only when both are granted is
        // the handler notified directly.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are requested together, so the result arrays are expected to hold
            // two entries.
            requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                    REQUEST_CODE_CALENDER_PERMISSION);
        } else {
            // Permission been granted already
            if (eventServiceHandler != null) {
                eventServiceHandler.onCalendarPermissionGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CALENDER_PERMISSION: {
                // Both entries must be granted. An interrupted request delivers empty arrays and
                // falls through to the alert, as does any denial.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (eventServiceHandler != null) {
                        eventServiceHandler.onCalendarPermissionGranted();
                    }
                } else {
                    showAlert(getString(R.string.no_calendar_permission));
                }
                // Results for other request codes are ignored here and are not passed to the
                // superclass.
                return;
            }
        }
    }
    /* END:PERMISSION_HANDLER */
}
