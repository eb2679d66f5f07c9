/*
 * Shows the driver an offered order with its price and an accept countdown, and lets the driver
 * accept or deny it. Accept, deny and timeout each save or clear the stored order, close this
 * screen, and then either open the current-order screen or ask driverMapHandler to restart
 * waiting. While the screen is open, doTimerJob polls loadOrder, which closes it when the server
 * reports the order cancelled, forwarded, accepted or gone. The isBusy and stopLoadOrder flags
 * coordinate polling with a pending deny. The already* flags keep each alert from being shown
 * twice. setDriverMapHandler must be called before any path that restarts waiting.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.activity.BaseSideActivity;
import com.bb.vtc.handler.IDriverMapHandler;
import com.bb.vtc.handler.IEventServiceHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.EventService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;

import org.json.JSONObject;

public class BaseOrderAssignedFragment extends OrderBaseFragment {

    /**
     * Hidden while an accept or deny request is pending, and shown again when the driver backs out
     * after an error.
     */
    protected View viewTimeout;

    /**
     * Set on a completed or confirmed deny, or when a poll sees the DENIED bit; it keeps the
     * forwarded alert from being shown more than once.
     */
    protected boolean alreadyDenied;
    /**
     * Set when a poll first sees the CANCELLED bit, so polls that keep arriving before dismissal
     * show the cancel alert only once.
     */
    protected boolean alreadyCancelled;
    protected boolean alreadyAccepted;

    /**
     * Used without a null check on every timeout, deny and cancel path, so it must be set through
     * setDriverMapHandler first.
     */
    protected IDriverMapHandler driverMapHandler;

    /**
     * Created only when the remaining accept time is positive; cancelled on a successful accept
     * and in onDestroyView.
     */
    private CountDownTimer acceptCountDownTimer;

    public void setDriverMapHandler(IDriverMapHandler driverMapHandler) {
        this.driverMapHandler = driverMapHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited view field, which loadControls and displayData read after
        // onActivityCreated.
        view = inflater.inflate(R.layout.fragment_order_assigned, container, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        // A denied or dropped offer closes this screen; its countdown must not end it again later.
        if (acceptCountDownTimer != null) {
            acceptCountDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected void handleLeftButton() {
        // Denying needs confirmation; cancelling the dialog leaves the offer open.
        showConfirm(getString(R.string.confirm_deny), getString(R.string.yes), getString(R.string.no),
                new IConfirmHandler() {
            @Override
            public void onConfirm() {
                deny();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void handleRightButton() {
        // Accepting needs no confirmation.
        accept();
    }

    @Override
    public void updateToolbar() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Controls are looked up before displayData writes into them.
        loadControls();

        displayData(order);
    }

    @Override
    protected void displayData(JSONObject order) {
        super.displayData(order);

        txvStatus.setText(getString(R.string.you_have_order));
        if(txvPrice != null) {
            // Total and currency symbol come from the nested price object; the price is skipped
            // when the layout has no price view.
            JSONObject price = JSONUtil.getJSONObject(order,"price"); 
            String total = JSONUtil.getString(price,"total");
            String symbol = JSONUtil.getString(JSONUtil.getJSONObject(price,"currency"),"symbol");
            txvPrice.setText(DataUtil.formatPrice(total, symbol));
        }

        final TextView txvCountDown = view.findViewById(R.id.txv_count_down);
        String remainAcceptTime = JSONUtil.getString(order, "accept_remain_second");
        // accept_remain_second must be an integer string, or parseInt throws. Zero or a negative
        // value means the offer has already expired, and the timeout runs at once.
        final int remainAcceptSecond = Integer.parseInt(remainAcceptTime);
        if (remainAcceptSecond > 0) {
            // Runs for remainAcceptSecond × 1000 ms with one tick per second. For 95 s it starts
            // at 95000 ms and shows "01:35"; at 94999 ms truncation gives 94, shown as "01:34".
            // Hours are dropped: 3725 s gives 125 % 60, shown as "02:05".
            acceptCountDownTimer = new CountDownTimer((remainAcceptSecond * 1000), 1000) {

                public void onTick(long millisUntilFinished) {
                    int remainSeconds = (int) (millisUntilFinished / 1000);
                    String remainTick = String.format("%02d:%02d", (remainSeconds % 3600) / 60, remainSeconds % 60);
                    txvCountDown.setText(remainTick);
                }

                // At the end the display is forced to 00:00 and the offer is treated as expired.
                public void onFinish() {
                    txvCountDown.setText("00:00");

                    //Callback
                    onAcceptOrderTimedOut();
                }
            }.start();
        } else {
            onAcceptOrderTimedOut();
        }
    }

    @Override
    protected void checkOrderStatus() {

    }

    /**
     * order is nulled first, so the stored current order is cleared before the screen closes and
     * waiting restarts.
     */
    private void onAcceptOrderTimedOut() {
        order = null;

        //Save current order
        BundleService bundleService = new BundleService(context);
        bundleService.saveCurrentOrder(order);

        //Close fragment
        dismiss(false);

        //Restart to wait for incoming order
        driverMapHandler.restartWaitAssignedOrder();
    }

    @Override
    protected void loadControls() {
        super.loadControls();

        // Looked up after super.loadControls, which sets up the shared controls.
        viewTimeout = view.findViewById(R.id.view_timeout);
    }

    /**
     * On error an alert is shown, and closing it re-enables the offer view. On success the stored
     * order is replaced by the server's copy. A reservation then shows a calendar or plain alert
     * before closing and restarting waiting. Any other order closes the screen and opens the
     * current-order screen without restarting waiting.
     */
    private void accept() {
        alreadyAccepted = true;

        viewTimeout.setVisibility(View.INVISIBLE);
        startOperation();

        String orderId = JSONUtil.getString(order, "id");
        service.acceptOrder(orderId, new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                endOperation();

                if (!handleSessionExpired(serviceResult)) {
                    if (serviceResult.containsError()) {
                        showAlert(serviceResult.toString(), new IAlertHandler() {
                            @Override
                            public void onClose() {
                                alreadyAccepted = false;
                                viewTimeout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    else {
                        ((BaseSideActivity) activity).stopSound();

                        // Stops the countdown so its onFinish cannot clear the order that was just
                        // accepted.
                        if (acceptCountDownTimer != null) {
                            acceptCountDownTimer.cancel();
                        }

                        order = (JSONObject) serviceResult.getData();

                        //Save current order
                        final BundleService bundleService = new BundleService(context);
                        bundleService.saveCurrentOrder(order);

                        String orderType = JSONUtil.getString(order, "order_type");
                        if (Constant.ORDER_TYPE_RESERVATION.equals(orderType)) {
                            if (Configuration.getInstance(context).addOrderToCalendarEnabled()) {
                                // The handler is assigned before requestAccessToCalendar runs; it
                                // adds the order to the calendar and closes the screen either way
                                // once its alert is dismissed.
                                eventServiceHandler = new IEventServiceHandler() {
                                    @Override
                                    public void onCalendarPermissionGranted() {
                                        boolean result = EventService.addOrderToCalendar(order, context);
                                        if (result) {
                                            String text;
                                            // The first successful calendar add shows
                                            // reservation_accepted_calendar_added, and later ones
                                            // show the _1 text; the flag is saved as true
                                            // afterwards.
                                            if (bundleService.isNotFirstAddCalendar())
                                                text = context.getString(R.string.reservation_accepted_calendar_added_1);
                                            else
                                                text = context.getString(R.string.reservation_accepted_calendar_added);

                                            bundleService.saveNotFirstAddCalendar(true);

                                            showAlert(text, new IAlertHandler() {
                                                @Override
                                                public void onClose() {
                                                    //Close fragment
                                                    dismiss(false);

                                                    //Restart to wait for incoming order
                                                    driverMapHandler.restartWaitAssignedOrder();
                                                }
                                            });
                                        } else {
                                            // If the calendar add fails, the driver is told the
                                            // order moved to the current list, and the screen
                                            // still closes and waiting restarts.
                                            showAlert(getString(R.string.order_moved_to_current_list), new IAlertHandler() {
                                                @Override
                                                public void onClose() {
                                                    //Close fragment
                                                    dismiss(false);

                                                    //Restart to wait for incoming order
                                                    driverMapHandler.restartWaitAssignedOrder();
                                                }
                                            });
                                        }
                                    }
                                };

                                requestAccessToCalendar();
                            } else {
                                showAlert(getString(R.string.reservation_accepted), new IAlertHandler() {
                                    @Override
                                    public void onClose() {
                                        //Close fragment
                                        dismiss(false);

                                        //Restart to wait for incoming order
                                        driverMapHandler.restartWaitAssignedOrder();
                                    }
                                });
                            }
                        } else {
                            //Close fragment
                            dismiss(false);

                            //Navigate to current order
                            menuHandler.selectMenuId(Constant.SCREEN_ID_CURRENT_ORDER_DRIVER);
                        }
                    }
                }
            }
        });
    }

    /**
     * isBusy and stopLoadOrder are set before the request: new polls are then skipped, and a poll
     * already pending cannot clear isBusy. On error the driver may ignore the offer anyway or
     * cancel, which clears both flags so polling resumes. On success the flags stay set while the
     * screen closes.
     */
    protected void deny() {
        viewTimeout.setVisibility(View.INVISIBLE);
        startOperation();

        isBusy = true;
        stopLoadOrder = true;

        String orderId = JSONUtil.getString(order, "id");
        service.denyOrder(orderId, new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                endOperation();

                if (!handleSessionExpired(serviceResult)) {
                    if (serviceResult.containsError()) {
                        showConfirm(getString(R.string.confirm_ignore), new IConfirmHandler() {
                            @Override
                            public void onConfirm() {
                                alreadyDenied = true;

                                //Save current order as null
                                BundleService bundleService = new BundleService(context);
                                // Clears the locally stored order, the same as after a completed
                                // deny.
                                bundleService.saveOrder(null);

                                //Close fragment
                                dismiss(false);

                                //Restart to wait for incoming order
                                driverMapHandler.restartWaitAssignedOrder();
                            }

                            @Override
                            public void onCancel() {
                                viewTimeout.setVisibility(View.VISIBLE);
                                isBusy = false;
                                stopLoadOrder = false;
                            }
                        });
                    } else {
                        alreadyDenied = true;

                        //Save current order as null
                        BundleService bundleService = new BundleService(context);
                        bundleService.saveOrder(null);

                        //Close fragment
                        dismiss(false);

                        //Restart to wait for incoming order
                        driverMapHandler.restartWaitAssignedOrder();
                    }
                }
            }
        });
    }

    @Override
    protected void loadOrder() {
        // isBusy keeps polls from overlapping. It is cleared when the poll returns, unless a deny
        // is in flight.
        if (!isBusy) {
            isBusy = true;

            // Each poll fetches the order by the id of the order currently held.
            service.loadOrder(JSONUtil.getString(order, "id"), new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult serviceResult) {
                    if (!stopLoadOrder) {
                        isBusy = false;
                    }

                    if (!handleSessionExpired(serviceResult)) {

                        if (!serviceResult.containsError()) {
                            // Every successful poll replaces the held order and saves it, so later
                            // calls use the server's latest state.
                            order = (JSONObject) serviceResult.getData();

                            //Save current order
                            new BundleService(getContext()).saveCurrentOrder(order);

                            String statusStr = JSONUtil.getString(order, "status");
                            int status = Integer.parseInt(statusStr);
                            // The bits are checked in order cancelled, denied, accepted, and the
                            // first match wins. A status with both CANCELLED and DENIED shows only
                            // the cancel alert. ACCEPTED just closes the screen without restarting
                            // waiting.
                            if ((status & Constant.ORDER_STATUS_CANCELLED) > 0) { //Cancel
                                if (!alreadyCancelled) {
                                    alreadyCancelled = true;

                                    showAlert(getString(R.string.client_cancel), new IAlertHandler() {
                                        @Override
                                        public void onClose() {
                                            //Close fragment
                                            dismiss(false);

                                            //Restart to wait for incoming order
                                            driverMapHandler.restartWaitAssignedOrder();
                                        }
                                    });
                                }
                            } else if ((status & Constant.ORDER_STATUS_DENIED) > 0) { //Reject
                                if (!alreadyDenied) {
                                    alreadyDenied = true;

                                    showAlert(getString(R.string.order_forwarded), new IAlertHandler() {
                                        @Override
                                        public void onClose() {
                                            //Close fragment
                                            dismiss(false);

                                            //Restart to wait for incoming order
                                            driverMapHandler.restartWaitAssignedOrder();
                                        }
                                    });
                                }
                            } else if ((status & Constant.ORDER_STATUS_ACCEPTED) > 0) { //Accept
                                //Close fragment
                                dismiss(false);
                            }
                        } else {
                            // Only CODE_NO_SUCH_ITEM closes the screen; any other error is ignored
                            // and the next poll tries again.
                            if (serviceResult.getCode().equals(Constant.CODE_NO_SUCH_ITEM)) {
                                //Close fragment
                                dismiss(false);

                                //Restart to wait for incoming order
                                driverMapHandler.restartWaitAssignedOrder();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Each timer tick starts a poll; a tick that arrives while one is pending is skipped through
     * isBusy.
     */
    @Override
    protected void doTimerJob() {
        //Try to load order
        loadOrder();
    }
}
