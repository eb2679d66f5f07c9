/*
 * Shows a client's current ride order, rebuilds its screen from the order's status bit flags and
 * lets the client change the destination. After the base class's own check, checkOrderStatus calls
 * displayData and then sets which views show for the current status. A destination change goes
 * from the edit dialog to a confirmation, then to a driving route from GoogleMapService, then to
 * NetworkService. The server's reply replaces the order, which is redrawn and saved through
 * BundleService. In the waiting phase a CountUpTimer shows how long the client has waited, alerts
 * once when the free wait is used up and turns the counter red.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.handler.ISelectDataHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.map.GoogleMapService;
import com.bb.corelib.map.IGoogleMapServiceHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.CountUpTimer;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.vtc.R;
import com.bb.vtc.dialog.AddressToSearchDialog;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.BaseOrderUtil;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.bb.vtc.util.OrderUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONObject;

public class OrderCurrentClientFragment extends BaseOrderCurrentClientFragment {
    ImageView imvEdit;
    View viewFromAddress;
    View viewPrice;

    TextView txvVehicleName;
    TextView txvPriceFinal;
    TextView txvPhone;
    View viewPriceFinal;
    View viewOrderInfo;
    View viewOrder;
    /**
     * Set to true the first time the free-wait-over alert is shown; nothing in this class resets
     * it, so that alert appears at most once per fragment instance.
     */
    boolean alreadyShowFreeWaitOver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The counter starts red; showChargedWaitCounter switches it to the secondary colour and
        // back to red once the free wait minutes are reached.
        txvChargedCounter.setTextColor(context.getResources().getColor(R.color.red));
    }

    @Override
    protected void loadControls() {
        super.loadControls();
        viewOrder = view.findViewById(R.id.view_order);
        viewOrderInfo = view.findViewById(R.id.view_order_info);
        viewFromAddress = view.findViewById(R.id.view_from_address);
        viewPriceFinal = view.findViewById(R.id.view_price_final);
        viewPrice = view.findViewById(R.id.view_price);
        // viewBtnLeft, and txvName below, are not declared in this class; they are filled here
        // from this fragment's layout.
        viewBtnLeft = view.findViewById(R.id.view_btn_left);

        txvVehicleName = view.findViewById(R.id.txv_vehicle_name);
        txvPriceFinal = view.findViewById(R.id.txv_price_final);
        txvName = view.findViewById(R.id.txv_driver_name);
        txvPhone = view.findViewById(R.id.txv_phone);
        imvEdit = view.findViewById(R.id.imv_edit);
        imvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order's current "to_loc" object is handed to the dialog, so the search
                // starts from the existing destination.
                JSONObject toLoc = JSONUtil.getJSONObject(order, "to_loc");
                AddressToSearchDialog dialog = AddressToSearchDialog.newInstance(toLoc, menuHandler, authHandler, new ISelectDataHandler() {
                    @Override
                    public void onSelectItem(Object data) {
                        // Nothing changes until the client confirms the French prompt; on cancel
                        // the order and the screen stay as they were.
                        showConfirm("Etes-vous sur de changer l'adresse de destination?", new IConfirmHandler() {
                            @Override
                            public void onConfirm() {
                                // The selected item is cast to JSONObject, so an item of any other
                                // type would throw ClassCastException here.
                                JSONObject toAddress = (JSONObject) data;
                                LogUtil.d(getClass(), "New to address: " + toAddress.toString());
                                changeToAddress(toAddress);
                            }

                            @Override
                            public void onCancel() {
                                /* Do nothing */
                            }
                        });
                    }

                    @Override
                    public void onRemoveItemAtIndex(int position) {
                        /* Do nothing */
                    }

                    @Override
                    public void onRemoveItem(Object data) {

                    }
                });
                dialog.show(getFragmentManager(), AddressToSearchDialog.class.getName());
            }
        });
    }

    /**
     * Builds the route from the order's unchanged "from_loc" to the new address. The waiting
     * dialog opened below is closed on every callback path: a detached fragment, a route error,
     * the server result, or any of the unused search callbacks.
     */
    private void changeToAddress(final JSONObject toAddress) {
        LatLng fromLoc = DataUtil.getLocation(JSONUtil.getJSONObject(order, "from_loc"), "lat", "lng");
        LatLng toLoc = DataUtil.getLocation(toAddress, "lat", "lng");

        showWaitingDialog(getString(R.string.processing_request));
        Configuration configuration = Configuration.getInstance(getContext());
        GoogleMapService service = new GoogleMapService(context, configuration.getGoogleMapApiKey());
        service.getPolyline(fromLoc, toLoc, GoogleMapService.TRAVEL_MODE_DRIVING, null, new IGoogleMapServiceHandler() {
            @Override
            public void handleSearchPlace(JSONObject result, Error error) {
                hideWaitingDialog();
            }

            @Override
            public void handleSearchAddress(List<JSONObject> result, Error error) {
                hideWaitingDialog();
            }

            @Override
            public void handleGetAddress(String address, Error error) {
                hideWaitingDialog();
            }

            @Override
            public void handleGetPolyline(List<LatLng> latLngList, JSONObject dist, JSONObject dura, Error error) {
                // When the fragment is no longer attached, the route result is dropped and the
                // order is not updated on the server.
                if (!isAdded()) {
                    hideWaitingDialog();
                    return;
                }
                if (error == null) {
                    // The distance "value" is sent exactly as received, while the duration "value"
                    // is divided by 60 with integer division, so 1250 becomes 20 and 59 becomes 0.
                    long distanceVal = JSONUtil.getLong(dist, "value");
                    String distance = String.valueOf(distanceVal);

                    long durationVal = JSONUtil.getLong(dura, "value") / 60;
                    String duration = String.valueOf(durationVal);

                    NetworkService networkService = new NetworkService(context);

                    networkService.updateToAddressOfOrder(JSONUtil.getString(order, "id"), toAddress, distance, duration, new IServiceResultHandler() {
                        @Override
                        public void onReceiveResult(ServiceResult result) {
                            hideWaitingDialog();
                            // On a server error the alert shows the result text, and the local
                            // order stays on the old destination.
                            if (result.containsError()) {
                                showAlert(result.toString());
                            } else {
                                // The returned data fully replaces the order, then is redrawn and
                                // saved as the current order, so the local copy matches the
                                // server.
                                order = (JSONObject)result.getData();
                                displayData(order);
                                BundleService bundleService = new BundleService(context);
                                bundleService.saveCurrentOrder(order);
                            }
                        }
                    });
                } else {
                    hideWaitingDialog();
                    showAlert(error.toString());
                }
            }
        });
    }

    @Override
    protected String getAtPickText() {
        return context.getString(R.string.driver_at_pick_with_wait_price);
    }

    @Override
    protected String getFreeWaitOverText() {
        // The message is built from the order's fee.wait price, the free wait minutes looked up by
        // order type and "order_sub_type", and the time and currency units from BundleService.
        String waitPrice = JSONUtil.getString(JSONUtil.getJSONObject(order, "fee"), "wait");
        BundleService bundleService = new BundleService(context);
        long freeWaitTime = bundleService.loadFreeWaitMin(OrderUtil.getOrderType(order), JSONUtil.getString(order, "order_sub_type"));
        String freeWaitMin = String.valueOf(freeWaitTime);
        String timeUnit = bundleService.loadTimeUnit();
        String currencyUnit = bundleService.loadCurrencySymbol();
        return String.format(context.getString(R.string.free_wait_over, freeWaitMin, timeUnit, waitPrice, currencyUnit));
    }

    @Override
    protected String getChargedWaitOverText() {
        // This fragment supplies no charged-wait-over text; its own timer uses only the
        // free-wait-over text.
        return null;
    }

    @Override
    protected void displayData(JSONObject data) {
        // The base class draws its part first; this override then fills the status, the final
        // price and the vehicle name.
        super.displayData(data);

        txvStatus.setText(OrderUtil.buildOrderLongStatus(data, context));
        JSONObject price = JSONUtil.getJSONObject(data, "price");
        String total = JSONUtil.getString(price, "total");
        String symbol = JSONUtil.getString(JSONUtil.getJSONObject(price, "currency"), "symbol");

        // The final price view is null-checked, so layouts without it still work; the price is
        // total plus the currency symbol from price.currency.
        if (txvPriceFinal != null) {
            txvPriceFinal.setText(DataUtil.formatPrice(total, symbol));
        }
        // The vehicle is read from driver.vehicle, and its "brand_name" is shown as the vehicle
        // name.
        JSONObject vehicle = JSONUtil.getJSONObject(JSONUtil.getJSONObject(data, "driver"), "vehicle");
        txvVehicleName.setText(JSONUtil.getString(vehicle, "brand_name"));
    }

    @Override
    protected void handlePostLoadOrder(JSONObject res) {

    }

    @Override
    protected String buildCancelAlert() {
        return new OrderUtil().buildCancelAlert(order, context);
    }


    @Override
    protected void checkOrderStatus() {
        super.checkOrderStatus();
        displayData(order);
        // The right button is hidden on every status check; only the finished branch brings it
        // back, through showRatingView.
        btnRight.setVisibility(View.INVISIBLE);
        if ((currentOrderStatus & Constant.ORDER_STATUS_ON_BOARD) > 0) {
            viewBtnLeft.setVisibility(View.GONE);
        }
        // The status is a bit mask, so each flag is tested with &. Without TO_PICK, the trip view
        // is hidden and the time view is aligned right. With TO_PICK but not AT_PICK, the trip
        // view shows and the time view is no longer right-aligned. With both flags but not
        // STARTED, both views go INVISIBLE and keep their space. With STARTED, trip shows and time
        // is gone. The blocks below may override these choices.
        if ((currentOrderStatus & Constant.ORDER_STATUS_TO_PICK) == 0) {
            viewTrip.setVisibility(View.GONE);
            if (viewTime != null) {
                viewTime.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewTime.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                viewTime.setLayoutParams(params);
            }
        } else {
            if ((currentOrderStatus & Constant.ORDER_STATUS_AT_PICK) == 0) {
                viewTrip.setVisibility(View.VISIBLE);
                if (viewTime != null) {
                    viewTime.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewTime.getLayoutParams();
                    params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    viewTime.setLayoutParams(params);
                }
            } else {
                if ((currentOrderStatus & Constant.ORDER_STATUS_STARTED) == 0) {
                    viewTrip.setVisibility(View.INVISIBLE);
                    if (viewTime != null) {
                        viewTime.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewTrip.setVisibility(View.VISIBLE);
                    if (viewTime != null) {
                        viewTime.setVisibility(View.GONE);
                    }
                }
            }
        }

        BundleService bundleService = new BundleService(context);
        // On cancel the timer job and order polling stop. The cancel alert appears only once and
        // never when silent, and closing it dismisses the fragment. The stored current order is
        // then cleared by saving null.
        if ((currentOrderStatus & Constant.ORDER_STATUS_CANCELLED) > 0) {

            endDoTimerJob();
            stopLoadOrder = true;
            hideWaitingDialog();
            if (!alreadyCancelled) {
                alreadyCancelled = true;
                if (!silent) {
                    showAlert(buildCancelAlert(), new IAlertHandler() {
                        @Override
                        public void onClose() {
                            OrderCurrentClientFragment.this.dismiss(back);
                        }
                    });
                }
            }
            order = null;
            bundleService.saveCurrentOrder(order);
        }
        // Only one branch of this chain runs, checked in the order FINISHED, ENDED, ON_BOARD,
        // AT_PICK. For example, a status with both the AT_PICK and ON_BOARD bits takes the
        // on-board branch, which hides the wait view.
        if ((currentOrderStatus & Constant.ORDER_STATUS_FINISHED) > 0) {
            viewPriceFinal.setVisibility(View.VISIBLE);
            viewOrderInfo.setVisibility(View.GONE);
            viewOrder.setVisibility(View.GONE);
            viewWait.setVisibility(View.GONE);
            showRatingView();
            if (viewTime != null) {
                viewTime.setVisibility(View.GONE);
            }
            viewTrip.setVisibility(View.GONE);
            viewBtnLeft.setVisibility(View.GONE);
            endDoTimerJob();
            // Finishing stops the timer job and polling just as cancelling does, but the order is
            // kept so the final price stays visible.
            stopLoadOrder = true;
        } else {
            if ((currentOrderStatus & Constant.ORDER_STATUS_ENDED) > 0) {
                if (viewTime != null) {
                    viewTime.setVisibility(View.GONE);
                }
                viewTrip.setVisibility(View.GONE);
                viewBtnLeft.setVisibility(View.GONE);
                viewFromAddress.setVisibility(View.GONE);
                viewPrice.setVisibility(View.GONE);
                showWaitView(false);
            } else {
                if ((currentOrderStatus & Constant.ORDER_STATUS_ON_BOARD) > 0) {
                    if (viewTime != null) {
                        viewTime.setVisibility(View.GONE);
                    }
                    viewTrip.setVisibility(View.GONE);
                    showWaitView(false);
                } else {
                    if ((currentOrderStatus & Constant.ORDER_STATUS_AT_PICK) > 0) {
                        // The at-pick time is saved on every check while in this state. The
                        // at-pick alert and the wait view then appear once each, and only when
                        // waiting is enabled in Configuration.
                        saveAtPickTime();
                        if (viewTime != null) {
                            viewTime.setVisibility(View.GONE);
                        }
                        viewTrip.setVisibility(View.GONE);
                        if (Configuration.getInstance(context).waitingEnabled()) {
                            if (!alreadyShowAtPickAlert) {
                                showAlert(getAtPickText());
                                alreadyShowAtPickAlert = true;
                            }
                            if (!alreadyShowWaitView) {
                                showWaitView(true);
                                alreadyShowWaitView = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the right button into a close button; when return trips are supported, it asks about a
     * return trip instead of closing.
     */
    @Override
    protected void showRatingView() {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(context.getString(R.string.btn_close));
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Configuration.getInstance(context).supportReturnTrip()) {
                    confirmReturnTrip();
                } else {
                    dismiss(back);
                }
            }
        });
    }

    /**
     * Showing the wait view starts the counter, and hiding it cancels the timer; if viewWait is
     * null, neither happens.
     */
    @Override
    protected void showWaitView(final boolean flag) {
        if (viewWait != null) {
            viewWait.setVisibility(flag ? View.VISIBLE : View.GONE);
            if (flag) {
                showChargedWaitCounter();
            } else {
                if (chargedCountUpTimer != null) {
                    chargedCountUpTimer.cancel();
                }
            }
        }
    }

    @Override
    protected void showChargedWaitCounter() {
        // The count resumes from the seconds already waited for this order, as computed by
        // BaseOrderUtil, rather than from zero.
        long alreadyWaitSeconds = BaseOrderUtil.loadAlreadyWaitSeconds(order, context);

        // Any earlier timer is cancelled first, so two timers never write to the same counter
        // text.
        if (chargedCountUpTimer != null) {
            chargedCountUpTimer.cancel();
        }
        txvChargedCounter.setTextColor(getResources().getColor(R.color.secondary));
        BundleService bundleService = new BundleService(context);
        final long freeWaitMin = bundleService.loadFreeWaitMin(OrderUtil.getOrderType(order), JSONUtil.getString(order, "order_sub_type"));

        chargedCountUpTimer = new CountUpTimer(alreadyWaitSeconds) {
            @Override
            public void onDisplayTick(long second) {
                chargedWaitSecond = second;
                // The ticks are formatted as hours:minutes:seconds; for example, 3725 seconds
                // shows as 01:02:05.
                String alreadyTick = String.format("%02d:%02d:%02d", chargedWaitSecond / 3600, (chargedWaitSecond % 3600) / 60, (chargedWaitSecond % 60));
                txvChargedCounter.setText(alreadyTick);

                long alreadyWaitMin = second / 60;
                // The alert needs the whole waited minutes to equal the free minutes exactly. With
                // 5 free minutes, it can fire only during seconds 300 to 359. If the counter
                // resumes past that minute, for example at 12 minutes, no alert appears.
                if (alreadyWaitMin == freeWaitMin && !alreadyShowFreeWaitOver) {
                    alreadyShowFreeWaitOver = true;
                    showAlert(getFreeWaitOverText());
                }

                // The colour uses >=, so a resumed counter past the free wait still turns red, but
                // only while the fragment is attached.
                if (alreadyWaitMin >= freeWaitMin && OrderCurrentClientFragment.this.isAdded()) {
                    txvChargedCounter.setTextColor(context.getResources().getColor(R.color.red));
                }
            }

            @Override
            public void onFinish() {
                /* Do nothing */
            }
        };
        chargedCountUpTimer.start();
    }

}
