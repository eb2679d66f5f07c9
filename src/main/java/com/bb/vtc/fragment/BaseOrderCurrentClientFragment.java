/*
 * Drives the client's view of an order in progress. It shows the driver, vehicle and photos from
 * the order JSON, refreshes the driver's travel time to the pickup, and handles cancellation and
 * rating after the trip. onActivityCreated restores or persists the current order through
 * BundleService, displays it, checks its status, subscribes to Pusher when enabled and always
 * starts the timer job. Each timer tick refreshes the driver's time unless stopUpdateDriver is
 * set, and polls the order only when Pusher is disabled. Cancel and rate requests go through
 * NetworkService; afterwards the fragment dismisses itself or, after rating, may offer a return
 * trip.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.map.GoogleMapService;
import com.bb.corelib.map.IGoogleMapServiceHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.dialog.OrderDialog;
import com.bb.vtc.handler.IEventServiceHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.EventService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.BaseOrderUtil;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.google.android.gms.maps.model.LatLng;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * Most of the view fields below are bound in loadControls; those guarded by null checks may be
 * absent from the inflated layout.
 */
public abstract class BaseOrderCurrentClientFragment extends OrderCurrentBaseFragment {

    protected TextView txvName;

    protected TextView txvPrice;

    protected TextView txvPlateNumber;

    protected TextView txvModelName;

    protected TextView txvTime;

    protected TextView txvTimeUnit;

    protected ImageView imvVehicle;

    protected ImageView imvPhoto;

    protected TextView txvPhone;

    protected View viewRating;

    protected View viewTime;

    protected SimpleRatingBar srbRating;

    /**
     * When true, each timer tick skips the driver time refresh in doTimerJob; order polling is not
     * affected.
     */
    protected boolean stopUpdateDriver;

    /**
     * Set by rate before its request is sent; onStop checks it so a finished order the user
     * already rated here gets no extra rating of 0.
     */
    protected boolean alreadyRated;

    protected TextView txvCompanyName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding happens right after inflation, so view and the fields are ready before
        // onActivityCreated uses them.
        view = inflater.inflate(R.layout.fragment_order_current_client, container, false);

        loadControls();

        return view;
    }

    @Override
    protected String getPhone() {
        // Reads order.driver.info.mobile, the same nesting displayData uses for the driver's name
        // and photo.
        JSONObject wrapper = JSONUtil.getJSONObject(order, "driver");
        JSONObject driver = JSONUtil.getJSONObject(wrapper, "info");
        String phone = JSONUtil.getString(driver, "mobile");

        return phone;
    }

    @Override
    protected void loadControls() {
        // Runs the base binding first; every lookup below depends on view already being inflated
        // by onCreateView.
        super.loadControls();

        txvName = view.findViewById(R.id.txv_name);

        txvPrice = view.findViewById(R.id.txv_price);
        txvPlateNumber = view.findViewById(R.id.txv_plate_number);
        txvModelName = view.findViewById(R.id.txv_model_name);
        txvTime = view.findViewById(R.id.txv_time);
        txvTimeUnit = view.findViewById(R.id.txv_time_unit);
        imvVehicle = view.findViewById(R.id.imv_vehicle);
        imvPhoto = view.findViewById(R.id.imv_photo);
        viewRating = view.findViewById(R.id.view_rating);

        // Rating view is hidden by default
        viewRating.setVisibility(View.GONE);

        viewTime = view.findViewById(R.id.view_time);
        srbRating = view.findViewById(R.id.srb_rating);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every later cancel and rate request in this class goes through this instance.
        this.service = new NetworkService(context);

        BundleService bundleService = new BundleService(context);
        // A fragment opened without an order falls back to the persisted current order; one opened
        // with an order persists it so a later recreation can find it.
        if (order == null) {
            order = bundleService.loadCurrentOrder();
        } else {
            bundleService.saveCurrentOrder(order);
        }

        // displayData dismisses the fragment if the order is still null or empty, for example when
        // nothing was persisted.
        displayData(order);

        checkOrderStatus();

        if (Configuration.getInstance(context).isPusherEnabled()) {
            initOrderChangedPusher();
        }

        // Started even with Pusher enabled, because each tick also refreshes the driver's time;
        // only the order polling in doTimerJob depends on Pusher being off.
        startDoTimerJob();
    }

    @Override
    protected void displayData(JSONObject order) {
        super.displayData(order);

        // An absent or empty order closes the screen at once instead of binding blank fields.
        if (order == null || order.length() == 0) {
            dismiss(back);
            return;
        }

        JSONObject driverWrapper = JSONUtil.getJSONObject(order, "driver");

        JSONObject driver = JSONUtil.getJSONObject(driverWrapper, "info");

        String firstName = JSONUtil.getString(driver, "first_name");
        String lastName = JSONUtil.getString(driver, "last_name");
        txvName.setText(DataUtil.formatName(firstName, lastName));

        String photoUrl = JSONUtil.getString(driver, "photo_url");
        // getPageUrl resolves the stored path before ImageLoader loads the image asynchronously
        // into imvPhoto.
        photoUrl = Configuration.getInstance(context).getPageUrl(photoUrl, false);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(photoUrl, imvPhoto);

        JSONObject vehicle = JSONUtil.getJSONObject(driverWrapper, "vehicle");
        txvPlateNumber.setText(JSONUtil.getString(vehicle, "plate_number"));

        // findViewById yields null when the inflated layout lacks an id, so these optional views
        // are guarded.
        if (txvModelName != null) {
            txvModelName.setText(JSONUtil.getString(vehicle, "model_name"));
        }

        if (txvTimeUnit != null) {
            // The unit label comes from the value persisted in BundleService, not from the order.
            txvTimeUnit.setText(new BundleService(context).loadTimeUnit());
        }

        if (imvVehicle != null) {
            String vehUrl = JSONUtil.getString(vehicle, "front_image_url");
            vehUrl = Configuration.getInstance(context).getPageUrl(vehUrl, false);
            imageLoader.displayImage(vehUrl, imvVehicle);
        }
    }

    @Override
    protected void doTimerJob() {
        if (!stopUpdateDriver) {
            updateDriverTime();
        }

        // With Pusher enabled, onActivityCreated subscribed through initOrderChangedPusher
        // instead, so no polling happens here.
        if (!Configuration.getInstance(context).isPusherEnabled()) {
            loadOrder();
        }
    }

    @Override
    protected void handleCancel(ServiceResult serviceResult) {
        // Once the fragment's state is saved, the result is dropped and no alert or dismissal is
        // attempted; endOperation is skipped as well.
        if (savedState) {
            return;
        }

        endOperation();
        handleSessionExpired(serviceResult);

        if (!serviceResult.containsError()) {
            // On success the response replaces the local order, so the calendar check, the
            // persisted copy and the alert below all see the cancelled order.
            order = (JSONObject) serviceResult.getData();
        }

        if (!serviceResult.containsError()) {
            LogUtil.d(getClass(), "Cancel result code = " + serviceResult.getCode());
            // Remove order from calendar
            if (BaseOrderUtil.isReservation(order) && Configuration.getInstance(context).addOrderToCalendarEnabled()) {
                // The handler is stored before requestAccessToCalendar so the permission callback
                // can use it; the calendar entry is removed only after permission is granted.
                eventServiceHandler = new IEventServiceHandler() {
                    @Override
                    public void onCalendarPermissionGranted() {
                        EventService.removeOrderFromCalendar(JSONUtil.getString(order, "id"), context);
                    }
                };
                requestAccessToCalendar();
            }

            // Persists the order returned by the server rather than clearing it.
            new BundleService(getContext()).saveCurrentOrder(order);

            String alert = buildCancelAlert();
            showAlert(alert, new IAlertHandler() {
                @Override
                public void onClose() {
                    dismiss(back);
                }
            });
        } else {
            String code = serviceResult.getCode();
            // Update local order information
            if (serviceResult.getData() != null) {
                order = (JSONObject) serviceResult.getData();
            }

            LogUtil.d(getClass(), "Payment result code = " + code);
            // Result codes are compared as strings; codes 5 and 6 clear the persisted order and
            // close the screen without an alert.
            if ("6".equals(code) || "5".equals(code)) {
                // 5, 6
                new BundleService(getContext()).saveCurrentOrder(null);

                dismiss(back);
            } else if ("3".equals(code)) {
                // 3
                showAlert(serviceResult.toString(), new IAlertHandler() {
                    @Override
                    public void onClose() {
                        // Remove the current order
                        order = null;
                        new BundleService(context).saveCurrentOrder(null);

                        dismiss(back);
                    }
                });
            } else if ("102".equals(code)
                    || "103".equals(code)
                    || "106".equals(code)
                    || "104".equals(code)
                    || "105".equals(code)) {
                // 102, 103, 106, 104, 105
                new BundleService(getContext()).saveCurrentOrder(null);

                String alert = buildCancelAlert();
                alert = String.format("%s (%s)", alert, context.getString(R.string.cancel_payment_failed));
                showAlert(alert, new IAlertHandler() {
                    @Override
                    public void onClose() {
                        dismiss(back);
                    }
                });
            } else {
                // Display error
                showAlert(serviceResult.toString(), new IAlertHandler() {
                    @Override
                    public void onClose() {
                        // Restart job
                        isBusy = false;
                        stopLoadOrder = false;
                    }
                });
            }
        }
    }

    @Override
    public void onStop() {
        if (!alreadyRated) {
            // Bit tests on currentOrderStatus: if the FINISHED flag is set, the RATED flag is
            // clear and the user never rated here, a rating of 0 is sent when the fragment stops,
            // and its response is ignored.
            if ((currentOrderStatus & Constant.ORDER_STATUS_FINISHED) > 0 && (currentOrderStatus & Constant.UB_ORDER_STATUS_RATED) == 0) {
                String orderId = JSONUtil.getString(order, "id");
                service.rateOrder(orderId, 0, new IServiceResultHandler() {
                    @Override
                    public void onReceiveResult(ServiceResult serviceResult) {
                    }
                });
            }
        }

        super.onStop();
    }

    @Override
    protected void handleRightButton() {
        // The right button is relabelled by showRatingView and submits the star bar's current
        // value.
        rate(srbRating.getRating());
    }

    @Override
    protected void cancelOrder() {
        // Pauses order polling while the confirm dialog is open; onCancel lifts the pause, while
        // after a confirm it stays until handleCancel's generic-error branch clears it.
        stopLoadOrder = true;

        btnLeft.setVisibility(View.INVISIBLE);

        // Confirm before cancelling
        showConfirm(getConfirmCancelText(), new IConfirmHandler() {
            @Override
            public void onConfirm() {
                // Paired with the endOperation call at the top of handleCancel.
                startOperation();
                service.cancelOrder(JSONUtil.getString(order, "id"), new IServiceResultHandler() {
                    @Override
                    public void onReceiveResult(ServiceResult serviceResult) {
                        handleCancel(serviceResult);
                    }
                });
            }

            @Override
            public void onCancel() {
                stopLoadOrder = false;
                btnLeft.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void showRatingView() {
        // Resets the stars to 0 so the bar starts fresh; the left button becomes Ignore, which
        // rates 0, and the right button becomes Rate, handled by handleRightButton.
        srbRating.setRating(0);
        viewRating.setVisibility(View.VISIBLE);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setText(context.getString(R.string.btn_ignore));
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate(0);
            }
        });
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(context.getString(R.string.btn_rate));
    }

    protected void rate(float rating) {
        // Set first, so onStop does not send its own 0 rating while the request below is still
        // pending.
        alreadyRated = true;

        String orderId = JSONUtil.getString(order, "id");
        // The cast truncates, so 3.5 stars is sent as 3; the callback only checks for an expired
        // session, and the method goes on without waiting for it.
        service.rateOrder(orderId, (int) rating, new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                if (handleSessionExpired(serviceResult)) {
                    return;
                }
            }
        });

        // Both paths end with this fragment dismissed; the return-trip path dismisses it from
        // inside the confirm handler.
        if (Configuration.getInstance(context).supportReturnTrip()) {
            confirmReturnTrip();
        } else {
            dismiss(back);
        }
    }

    protected void confirmReturnTrip() {
        // Remove the existing order
        new BundleService(context).saveOrder(null);

        // Check if the driver can give discount for the return trip
        JSONObject driverInfo = JSONUtil.getJSONObject(order, "driver", "info",
                "return_discount");
        // Reads order.driver.info.return_discount.order_1; the raw string, not the parsed number,
        // is inserted into the message.
        String returnDiscountStr = JSONUtil.getString(driverInfo, "order_1");

        int returnDiscount = 0;
        // Empty or unparsable values count as no discount: "15" gives 15 and the discount prompt,
        // while "abc" or "0" give 0 and the plain prompt.
        if (!StringUtil.isNullOrEmpty(returnDiscountStr)) {
            try {
                returnDiscount = Integer.parseInt(returnDiscountStr);
            } catch (NumberFormatException e) {
                returnDiscount = 0;
            }
        }

        // Confirm before ordering
        showConfirm(returnDiscount > 0 ? String.format(context.getString(R.string.confirm_return_trip_discount),
                returnDiscountStr) : getString(R.string.confirm_return_trip), context.getString(R.string.yes),
                context.getString(R.string.no), new IConfirmHandler() {
                    @Override
                    public void onConfirm() {
                        // Both answers close this fragment first; Yes then asks the menu handler
                        // to open the return-order screen.
                        dismiss(back);

                        menuHandler.selectMenuId(Constant.SCREEN_ID_RETURN_ORDER);
                    }

                    @Override
                    public void onCancel() {
                        dismiss(back);
                    }
                });
    }

    protected void updateDriverTime() {
        // No time is fetched once the order status has the AT_PICK flag set; txvTime keeps its
        // last value.
        int status = BaseOrderUtil.getStatus(order);
        if ((status & Constant.ORDER_STATUS_AT_PICK) > 0) {
            return;
        }

        JSONObject driverWrapper = JSONUtil.getJSONObject(order, "driver");
        JSONObject driver = JSONUtil.getJSONObject(driverWrapper, "info");
        // The route runs from the driver's current coordinates to the order's pickup coordinates,
        // in driving mode.
        LatLng from = DataUtil.getLocation(driver, "current_lat", "current_lng");
        JSONObject jsonPick = JSONUtil.getJSONObject(order, "from_loc");
        LatLng pick = DataUtil.getLocation(jsonPick, "lat", "lng");

        // This local GoogleMapService hides the NetworkService field inside this method.
        GoogleMapService service = new GoogleMapService(context, Configuration.getInstance(context).getGoogleMapApiKey());
        service.getPolyline(from, pick, GoogleMapService.TRAVEL_MODE_DRIVING, new IGoogleMapServiceHandler() {
            @Override
            public void handleGetPolyline(List<LatLng> points, JSONObject distance, JSONObject duration, Error error) {
                if (error == null) {
                    // Integer division truncates, so a duration value of 754 shows as 12; on any
                    // error the label shows dashes instead.
                    long time = JSONUtil.getLong(duration, "value") / 60;
                    if (txvTime != null) {
                        txvTime.setText(String.valueOf(time));
                    }
                } else {
                    if (txvTime != null) {
                        txvTime.setText("---");
                    }
                }
            }

            // Only the polyline callback is used; the other handler methods do nothing.
            @Override
            public void handleSearchAddress(List<JSONObject> result, Error error) {
            }

            @Override
            public void handleSearchPlace(JSONObject result, Error error) {
            }

            @Override
            public void handleGetAddress(String address, Error error) {
            }
        });
    }

    @Override
    public void updateToolbar() {
        Toolbar toolbar = getToolbar();

        // The toolbar and its right button may each be absent, so both lookups are null-guarded.
        ImageButton btnRight = null;
        if (toolbar != null) {
            btnRight = toolbar.findViewById(R.id.btn_toolbar_right);
        }

        if (btnRight != null) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setImageResource(R.mipmap.order);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built from the order as it stands when tapped, which picks up
                    // any later reassignment of order.
                    OrderDialog dialog = OrderDialog.newInstance(order);
                    dialog.show(getFragmentManager(), OrderDialog.class.getName());
                }
            });
        }
    }
}
