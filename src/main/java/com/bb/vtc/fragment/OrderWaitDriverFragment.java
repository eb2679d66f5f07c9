/*
 * Shows a placed order while it waits for a driver to accept it, and keeps checking the server
 * until the order leaves that state. onActivityCreated creates the network service, takes the
 * order from the field or from stored data, fills the view and calls startDoTimerJob; each
 * doTimerJob run reloads the order by id and saves the server copy. The order status is read as
 * bit flags: accepted, cancelled or denied each close the screen and reset the control panel, and
 * any other status lets the next check run. The isBusy flag is shared by all these paths and stops
 * requests from overlapping. Cancelling asks for confirmation, and the screen closes only once the
 * server accepts.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;

import org.json.JSONObject;

public class OrderWaitDriverFragment extends OrderCurrentBaseFragment {
    IControlPanelHandler controlPanelHandler;

    TextView txvPrice;

    TextView txvName;
    TextView txvPlateNumber;
    TextView txvModelName;
    ImageView imvPhoto;
    ImageView imvVehicle;
    View viewDriver;

    /**
     * Set the first time a denied status is handled, so the no-driver alert shows once even if a
     * later reply is also denied.
     */
    boolean alreadyDenied;

    public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
        this.controlPanelHandler = controlPanelHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view goes into the inherited field that loadControls reads, so inflating must come
        // before loadControls.
        view = inflater.inflate(R.layout.fragment_order_wait_driver, container, false);

        loadControls();

        return view;
    }

    @Override
    protected void loadControls() {
        super.loadControls();

        txvName = view.findViewById(R.id.txv_name);
        txvPrice = view.findViewById(R.id.txv_price);
        txvPlateNumber = view.findViewById(R.id.txv_plate_number);
        txvModelName = view.findViewById(R.id.txv_model_name);
        imvVehicle = view.findViewById(R.id.imv_vehicle);
        imvPhoto = view.findViewById(R.id.imv_photo);
        viewDriver = view.findViewById(R.id.view_driver);

        // The driver block starts hidden, and no code in this class makes it visible.
        viewDriver.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The service must exist before displayData and the timer job run, because doTimerJob
        // calls service.loadOrder.
        service = new NetworkService(context);

        // A caller may already have set the order; otherwise the stored order from BundleService
        // is used.
        if (order == null) {
            order = new BundleService(context).loadOrder();
        }

        this.displayData(order);

        // The timer starts only after the order and the service are ready, because doTimerJob
        // reads both.
        startDoTimerJob();
    }

    @Override
    protected void handlePostLoadOrder(JSONObject order) {

    }

    @Override
    protected String buildCancelAlert() {
        return null;
    }

    @Override
    protected String getPhone() {
        return null;
    }

    @Override
    protected void displayData(JSONObject order) {
        super.displayData(order);

        txvStatus.setText(context.getString(R.string.wait_for_driver));

        // The price comes from order.price.total and order.price.currency.symbol; for example
        // total "25.00" with symbol "€" both go to DataUtil.formatPrice. A missing price object is
        // passed on as it is.
        JSONObject price = JSONUtil.getJSONObject(order, "price");

        String total = JSONUtil.getString(price, "total");
        String symbol = JSONUtil.getString(JSONUtil.getJSONObject(price, "currency"), "symbol");

        this.txvPrice.setText(DataUtil.formatPrice(total, symbol));
    }

    @Override
    protected String getAtPickText() {
        return null;
    }

    @Override
    protected String getFreeWaitOverText() {
        return null;
    }

    @Override
    protected String getChargedWaitOverText() {
        return null;
    }

    @Override
    protected void handleChargedWaitOver() {

    }

    @Override
    protected void handleCancel(ServiceResult serviceResult) {

    }

    @Override
    protected void doTimerJob() {
        // Nothing is requested without an order id; for example an empty JSONObject has length 0
        // and is skipped.
        if (order == null || order.length() == 0 || order.isNull("id")) {
            return;
        }

        // A request is still running or an alert is still open; every branch of the callback
        // below, or an alert's close, clears this flag.
        if (isBusy) {
            return;
        }

        isBusy = true;

        String orderId = JSONUtil.getString(order, "id");

        final OrderWaitDriverFragment orderFragment = this;
        service.loadOrder(orderId, new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                if (handleSessionExpired(serviceResult)) {
                    return;
                }

                JSONObject order = (JSONObject) serviceResult.getData();

                if (!serviceResult.containsError()) {
                    // The local order shadows the field inside this callback, so the outer
                    // instance is used to replace the shared order that later checks read.
                    orderFragment.order = order;

                    new BundleService(context).saveCurrentOrder(order);

                    // The status arrives as a decimal string; parseInt throws if it is missing or
                    // not numeric.
                    currentOrderStatus = Integer.parseInt(JSONUtil.getString(order, "status"));

                    // the order status is a set of bit flags
                    if ((currentOrderStatus & Constant.ORDER_STATUS_ACCEPTED) > 0) {
                        String orderType = JSONUtil.getString(order, "order_type");

                        // isBusy stays set while the alert shows, so no new poll starts; its close
                        // clears it, as dismiss refuses a busy screen.
                        if (Constant.ORDER_TYPE_RESERVATION.equals(orderType)) {//current
                            showAlert(getString(R.string.order_moved_to_current_list), new IAlertHandler() {
                                @Override
                                public void onClose() {
                                    isBusy = false;
                                    dismiss(false);
                                }
                            });
                        }
                        else {
                            // isBusy is cleared before dismiss, and the current-order screen is
                            // then chosen through the menu handler.
                            isBusy = false;
                            dismiss(false);
                            menuHandler.selectMenuId(Constant.SCREEN_ID_CURRENT_ORDER_CLIENT);
                        }

                        // For an accepted order the panel resets at once, even while the
                        // reservation alert is still open.
                        controlPanelHandler.onReset();
                    }
                    else if ((currentOrderStatus & Constant.ORDER_STATUS_CANCELLED) > 0) {
                        // A cancelled order needs no more polling, so the timer stops and
                        // stopLoadOrder is set.
                        endDoTimerJob();
                        stopLoadOrder = true;

                        // The inherited alreadyCancelled flag lets the alert show once; on a
                        // repeat, isBusy is not cleared here.
                        if (!alreadyCancelled) {
                            alreadyCancelled = true;

                            showAlert(serviceResult.toString(), new IAlertHandler() {
                                @Override
                                public void onClose() {
                                    isBusy = false;
                                    dismiss(false);
                                }
                            });
                        }

                        controlPanelHandler.onReset();
                    }
                    else if ((currentOrderStatus & Constant.ORDER_STATUS_DENIED) > 0) {
                        endDoTimerJob();
                        stopLoadOrder = true;

                        if (!alreadyDenied) {
                            alreadyDenied = true;

                            JSONObject vehicleType = JSONUtil.getJSONObject(order, "vehicle_type");
                            // The alert names the vehicle type from order.vehicle_type.name
                            // through the no_driver_accept format string.
                            String alert = String.format(getString(R.string.no_driver_accept), JSONUtil.getString(vehicleType, "name"));

                            showAlert(alert, new IAlertHandler() {
                                @Override
                                public void onClose() {
                                    isBusy = false;
                                    dismiss(false);
                                    // Unlike the accepted and cancelled cases, a denied order
                                    // resets the panel only after the alert is closed.
                                    controlPanelHandler.onReset();
                                }
                            });
                        }
                    }
                    else {
                        // Any other status means no driver yet, so the flag is released for the
                        // next check.
                        isBusy = false;
                    }
                }
                else {
                    // On an error reply the data is ignored and the next check may retry.
                    isBusy = false;
                }
            }
        });
    }

    @Override
    protected void cancelOrder() {
        // The order is cancelled only after the user confirms; choosing no does nothing.
        showConfirm(context.getString(R.string.confirm_cancel_order), context.getString(R.string.confirm_yes), context.getString(R.string.confirm_no), new IConfirmHandler() {
            @Override
            public void onConfirm() {
                service.cancelOrder(JSONUtil.getString(order, "id"), new IServiceResultHandler() {
                    @Override
                    public void onReceiveResult(ServiceResult serviceResult) {
                        if (serviceResult.containsError()) {
                            // On error the alert shows the result text and the screen stays open.
                            showAlert(serviceResult.toString(), new IAlertHandler() {
                                @Override
                                public void onClose() {
                                }
                            });
                            return;
                        }

                        // The screen closes only once the server has accepted the cancel request.
                        dismiss(true);
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void handleRightButton() {

    }
}
