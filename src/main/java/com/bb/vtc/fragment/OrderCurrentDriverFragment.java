/*
 * Drives the driver's screen for the current order. checkOrderStatus reads the currentOrderStatus
 * bit field and sets the buttons, sections and wait counter for the highest status bit that is
 * set. handleRightButton reads the order's own "status" field and sends the matching next-step
 * request; each result goes through handleServiceResult. payOrder and handleCancel handle the
 * payment and cancel results, including retry and fallback paths. The methods share the order
 * object and the stopLoadOrder, alreadyCancelled and alreadyShowWaitView flags, and the wait
 * counter keeps one chargedCountUpTimer.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.CountUpTimer;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.vtc.R;
import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.BaseOrderUtil;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.bb.vtc.util.OrderUtil;

import org.json.JSONObject;

public class OrderCurrentDriverFragment extends BaseOrderCurrentDriverFragment {

    /**
     * These views are looked up in loadControls, and checkOrderStatus hides or relabels them
     * depending on the order status.
     */
    TextView txvPriceTitle;
    TextView txvMessage;
    View viewClient;
    View viewOrderTrip;
    View viewPassengerNumber;
    View viewPickupTime;
    View viewPrice;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The charged counter starts red. showChargedWaitCounter resets it to the secondary color
        // and turns it red again once the free wait is used up.
        txvChargedCounter.setTextColor(context.getResources().getColor(R.color.red));
    }

    @Override
    protected void loadControls() {
        // super runs first, so the inherited lookups are done before this layout's own views are
        // found. viewBtnLeft is an inherited field that is assigned here.
        super.loadControls();
        viewPrice = view.findViewById(R.id.view_price);
        viewOrderTrip = view.findViewById(R.id.view_order_trip);
        viewBtnLeft = view.findViewById(R.id.view_btn_left);
        viewPassengerNumber = view.findViewById(R.id.view_passenger_number);
        viewClient = view.findViewById(R.id.view_client);
        viewPickupTime = view.findViewById(R.id.view_pickup_time);
        txvPriceTitle = view.findViewById(R.id.txv_price_title);
        txvMessage = view.findViewById(R.id.txv_message);
    }

    @Override
    protected String buildCancelAlert() {
        // Builds the alert from the current order field, so callers must set order to the
        // cancelled data first, as handleCancel does.
        return new OrderUtil().buildCancelAlert(order, context);
    }

    @Override
    protected void handlePostLoadOrder(JSONObject newOrder) {
        //handling replace text color
        JSONObject newToLoc = JSONUtil.getJSONObject(newOrder, "to_loc");
        JSONObject oldToLoc = JSONUtil.getJSONObject(order, "to_loc");
        // order still holds the data from before this refresh, so a changed destination alerts the
        // driver and paints the address red. Otherwise the normal color is restored, so an earlier
        // red does not stay.
        if (!DataUtil.isEqualAddress(newToLoc, oldToLoc)) {
            showAlert(context.getString(R.string.client_changed_to_address));
            txvToAddress.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            txvToAddress.setTextColor(context.getResources().getColor(R.color.text_color));
        }
    }

    @Override
    protected void checkOrderStatus() {
        // Returns early when the fragment is not attached to an activity, because the code below
        // uses context, resources and views.
        if (!isAdded()) return;
        if (order == null || order.isNull("id")) {
            showAlert(context.getString(R.string.no_current_order), new IAlertHandler() {
                @Override
                public void onClose() {
                    dismiss(back);
                }
            });
        }
        // While a request from handleRightButton or payOrder is pending, stopLoadOrder keeps the
        // right button out of reach on each reload.
        if (stopLoadOrder) {
            btnRight.setVisibility(View.INVISIBLE);
        }

        super.checkOrderStatus();

        redisplayData(order);

        txvStatus.setText(JSONUtil.getString(order, "status_name"));

        // During payment the right button stays hidden. No later branch shows it, and the finished
        // branch checks isPaying again itself.
        if (isPaying) {
            btnRight.setVisibility(View.GONE);
        }
        // status bits are checked from the highest to the lowest
        if ((currentOrderStatus & Constant.ORDER_STATUS_CANCELLED) > 0) {
            // cancelled
            hideWaitingDialog();
            // Terminal status: stops the job that the other branches start with startDoTimerJob.
            // Because the chain is else-if, a status with both the CANCELLED and FINISHED bits
            // runs only this branch.
            endDoTimerJob();
            // alreadyCancelled makes the alert appear only once across repeated refreshes. When
            // silent is set no alert is shown, so nothing here dismisses the screen.
            if (!alreadyCancelled) {
                alreadyCancelled = true;
                String alert = buildCancelAlert();
                if (!silent) {
                    showAlert(alert, new IAlertHandler() {
                        @Override
                        public void onClose() {
                            dismiss(back);
                        }
                    });
                }
            }
            // Saving null removes the persisted current order, so the cancelled order is not
            // restored later.
            order = null;
            new BundleService(getContext()).saveCurrentOrder(order);
        } else if ((currentOrderStatus & Constant.ORDER_STATUS_FINISHED) > 0) {
            // Finished: only the message, the price title and a close button remain. The trip
            // sections are hidden, and the order is cleared and unsaved as in the cancelled
            // branch.
            endDoTimerJob();
            txvMessage.setVisibility(View.VISIBLE);
            txvPriceTitle.setText(context.getString(R.string.price_));
            viewPrice.setVisibility(View.GONE);
            btnRight.setVisibility(isPaying ? View.GONE : View.VISIBLE);
            btnRight.setText(context.getString(R.string.close));
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dismiss(back);
                }
            });

            viewPickupTime.setVisibility(View.GONE);
            viewPassengerNumber.setVisibility(View.GONE);
            viewClient.setVisibility(View.GONE);
            viewOrderTrip.setVisibility(View.GONE);
            viewTrip.setVisibility(View.GONE);
            viewOrderTrip.setVisibility(View.GONE);

            order = null;
            new BundleService(getContext()).saveCurrentOrder(order);
        } else if (((currentOrderStatus & Constant.ORDER_STATUS_ENDED) > 0)) {
            // Ended but unpaid: the right button becomes pay, which handleRightButton routes to
            // payOrder with the order's payment_type_id.
            btnRight.setText(context.getString(R.string.btn_pay));
            txvPriceTitle.setText(context.getString(R.string.price_));

            btnRight.setBackgroundColor(context.getResources().getColor(R.color.red));

            viewPickupTime.setVisibility(View.GONE);
            viewPassengerNumber.setVisibility(View.GONE);
            viewClient.setVisibility(View.GONE);
            viewTrip.setVisibility(View.GONE);
            viewOrderTrip.setVisibility(View.GONE);
        } else if (((currentOrderStatus & Constant.ORDER_STATUS_STARTED) > 0)) {
            // Started: the right button ends the trip, the trip section is shown and the left
            // button area is hidden for the rest of the trip.
            btnRight.setText(context.getString(R.string.btn_end));
            btnRight.setBackgroundColor(context.getResources().getColor(R.color.violet));
            viewPassengerNumber.setVisibility(View.GONE);
            viewTrip.setVisibility(View.VISIBLE);
            viewBtnLeft.setVisibility(View.GONE);
            startDoTimerJob();
            // Each non-terminal branch restarts the timer job and clears isBusy once the status
            // has been applied.
            isBusy = false;
        } else if (((currentOrderStatus & Constant.ORDER_STATUS_ON_BOARD) > 0)) {
            btnRight.setText(context.getString(R.string.btn_start));
            btnRight.setBackgroundColor(context.getResources().getColor(R.color.red));
            viewPassengerNumber.setVisibility(View.GONE);
            startDoTimerJob();
            isBusy = false;
        } else if (((currentOrderStatus & Constant.ORDER_STATUS_AT_PICK) > 0)) {
            // saveAtPickTime runs on every refresh in this status. alreadyShowWaitView lets
            // showWaitView(true) run only once, so the charged counter is not rebuilt on each
            // refresh.
            saveAtPickTime();

            if (!alreadyShowWaitView) {
                showWaitView(true);
            }
            alreadyShowWaitView = true;

            btnRight.setText(context.getString(R.string.btn_onboard));
            viewTrip.setVisibility(View.GONE);

            startDoTimerJob();
            isBusy = false;
        } else if (((currentOrderStatus & Constant.ORDER_STATUS_TO_PICK) > 0)) {
            btnRight.setText(context.getString(R.string.btn_at_pick));
            startDoTimerJob();
            isBusy = false;
        } else if (((currentOrderStatus & Constant.ORDER_STATUS_ACCEPTED) > 0)) {
            // For accepted orders the status label is replaced with the confirmed text, overriding
            // the status_name set above.
            txvStatus.setText(context.getString(R.string.st_confirmed));
            btnRight.setText(context.getString(R.string.btn_to_pick));
            startDoTimerJob();
            isBusy = false;
        }
    }

    @Override
    protected void showWaitView(boolean show) {

        // When viewWait is null nothing happens, so the counter is neither started nor cancelled.
        if (viewWait != null) {
            viewWait.setVisibility(show ? View.VISIBLE : View.GONE);

            if (show) {
                showChargedWaitCounter();
            } else {
                // Hiding the wait view cancels the counter so it stops updating the label.
                if (chargedCountUpTimer != null) {
                    chargedCountUpTimer.cancel();
                }
            }
        }
    }

    @Override
    protected void showChargedWaitCounter() {
        // Counting starts from the seconds already waited according to the order, so a recreated
        // screen resumes rather than restarting at zero.
        long alreadyWaitSeconds = BaseOrderUtil.loadAlreadyWaitSeconds(order, context);

        // Any earlier timer is cancelled first, so only one timer writes to the label.
        if (chargedCountUpTimer != null) {
            chargedCountUpTimer.cancel();
        }

        txvChargedCounter.setTextColor(getResources().getColor(R.color.secondary));

        // The free wait allowance, in minutes, for this order's type and sub type; it is compared
        // against whole minutes on each tick.
        final long freeWaitMin = new BundleService(context).loadFreeWaitMin(
            OrderUtil.getOrderType(order), JSONUtil.getString(order, "order_sub_type")
        );

        chargedCountUpTimer = new CountUpTimer(alreadyWaitSeconds) {
            @Override
            public void onDisplayTick(long second) {
                chargedWaitSecond = second;

                // For example, second 3725 gives 3725/3600 = 1, 3725%3600/60 = 2 and 3725%60 = 5,
                // which formats as 01:02:05.
                String alreadyTick =
                    String.format("%02d:%02d:%02d", chargedWaitSecond / 3600, chargedWaitSecond % 3600 / 60,
                        chargedWaitSecond % 60
                    );
                txvChargedCounter.setText(alreadyTick);
                // With freeWaitMin 5, second 299 gives 4 minutes and the label keeps its color,
                // while second 300 gives 5 and turns it red. isAdded guards the resource lookup
                // after detach.
                long alreadyWaitMin = second / 60;
                if (alreadyWaitMin >= freeWaitMin) {
                    if (isAdded()) {
                        txvChargedCounter.setTextColor(context.getResources().getColor(R.color.red));
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        };
        chargedCountUpTimer.start();
    }

    @Override
    protected void handleChargedWaitOver() {
        //not implemented
    }

    @Override
    protected void handleRightButton() {
        // This is set before any request so reloads hide the right button. The at-pick rejection
        // and a refused reservation confirm below clear it again because nothing is sent.
        this.stopLoadOrder = true;
        // The status is parsed from the order's string field, so a non-numeric value makes
        // parseInt throw before any request is sent.
        int status = Integer.parseInt(JSONUtil.getString(order, "status"));
        final String orderId = JSONUtil.getString(order, "id");

        // The bits are tested from highest to lowest, as in checkOrderStatus, so the press sends
        // the step named on the button label. Ended pays, started ends the trip, on board starts
        // it, at pick onboards, to pick marks arrival and accepted sets out to pick.
        if ((status & Constant.ORDER_STATUS_ENDED) > 0) {
            String paymentTypeId = JSONUtil.getString(order, "payment_type_id");
            payOrder(orderId, paymentTypeId);
        } else if ((status & Constant.ORDER_STATUS_STARTED) > 0) {
            startOperation();

            //end trip
            service.endTrip(orderId, new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult serviceResult) {
                    handleServiceResult(serviceResult);
                }
            });
        } else if ((status & Constant.ORDER_STATUS_ON_BOARD) > 0) {
            startOperation();
            service.startTrip(orderId, new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult serviceResult) {
                    // After a successful start the activity, cast to SideActivity, opens routing
                    // for the order.
                    handleServiceResult(serviceResult);
                    //show to routing
                    if (serviceResult.containsNoError()) {
                        ((SideActivity) activity).toWaze(order);
                    }
                }
            });
        } else if ((status & Constant.ORDER_STATUS_AT_PICK) > 0) {
            // Hiding the wait view also cancels the charged counter before onboard is sent with 0
            // as its second argument.
            showWaitView(false);
            startOperation();
            service.onboard(orderId, 0, new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult serviceResult) {
                    handleServiceResult(serviceResult);
                }
            });
        } else if ((status & Constant.ORDER_STATUS_AT_PICK) > 0) {
            showWaitView(false);
            startOperation();
            service.startTrip(orderId, new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult serviceResult) {
                    handleServiceResult(serviceResult);
                }
            });
        } else if ((status & Constant.ORDER_STATUS_TO_PICK) > 0) {

            // Arriving before the pick time is refused unless the configuration allows it. No
            // request is sent in that case.
            if (!Configuration.getInstance(context).allowAtPickBeforePickTime() &&
                OrderUtil.isAtPickBeforePickTime(order)) {
                showAlert(getString(R.string.at_pick_before_pick_time));
                stopLoadOrder = false;
            } else {
                startOperation();
                service.atPick(orderId, new IServiceResultHandler() {
                    @Override
                    public void onReceiveResult(ServiceResult serviceResult) {
                        handleServiceResult(serviceResult);
                    }
                });
            }
        } else if ((status & Constant.ORDER_STATUS_ACCEPTED) > 0) {
            // confirm for sure go to pick reservation
            String orderType = JSONUtil.getString(order, "order_type");
            // Reservations must be confirmed before toPick is sent, while other order types send
            // it at once.
            if (Constant.ORDER_TYPE_RESERVATION.equals(orderType)) {
                showConfirm(context.getString(R.string.confirm_to_pick_reservation), new IConfirmHandler() {
                    @Override
                    public void onConfirm() {

                        startOperation();
                        service.toPick(orderId, new IServiceResultHandler() {
                            @Override
                            public void onReceiveResult(ServiceResult serviceResult) {
                                handleServiceResult(serviceResult);
                                if (serviceResult.containsError()) {

                                } else {

                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        stopLoadOrder = false;
                    }
                });

            } else {
                startOperation();
                service.toPick(orderId, new IServiceResultHandler() {
                    @Override
                    public void onReceiveResult(ServiceResult serviceResult) {
                        handleServiceResult(serviceResult);
                        if (serviceResult.containsError()) {

                        } else {

                        }
                    }
                });
            }
        }
    }

    /**
     * Looks up the stored payment type whose code is in_account and pays with its id. This is the
     * fallback offered when a card payment fails.
     */
    private void payOrderInAccount(String orderId) {
        String paymentTypeId = JSONUtil.getString(new BundleService(getContext()).loadPaymentTypeByCode("in_account"), "id");
        payOrder(orderId, paymentTypeId);
    }

    protected void payOrder(final String orderId, final String paymentTypeId) {
        // payOrder sets the flag itself because it is also reached from the retry dialog and
        // payOrderInAccount, not only from handleRightButton.
        this.stopLoadOrder = true;
        startOperation();

        service.payOrder(orderId, paymentTypeId, new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                hideWaitingDialog();

                handleSessionExpired(serviceResult);
                // On success the returned order replaces the current one, is persisted and is
                // shown through checkOrderStatus. stopLoadOrder is cleared only after that call.
                if (!serviceResult.containsError()) {
                    OrderCurrentDriverFragment.this.order = (JSONObject) serviceResult.getData();
                    new BundleService(getContext()).saveCurrentOrder(OrderCurrentDriverFragment.this.order);
                    checkOrderStatus();
                    OrderCurrentDriverFragment.this.stopLoadOrder = false;
                } else {
                    String code = serviceResult.getCode();
                    // Code "5" closes the screen without clearing stopLoadOrder. Any other error
                    // allows reloads again.
                    if ("5".equals(code)) {
                        dismiss(back);
                    } else {
                        OrderCurrentDriverFragment.this.stopLoadOrder = false;
                        // For card payment types the driver chooses between retrying the same type
                        // and paying in account. Other types only show the result text.
                        if (new BundleService(getContext()).isPaymentByCard(paymentTypeId)) {
                            showConfirm(context.getString(R.string.payment_card_failed_retry_or_in_account),
                                context.getString(R.string.retry), context.getString(R.string.in_account),
                                new IConfirmHandler() {
                                    @Override
                                    public void onConfirm() {
                                        payOrder(orderId, paymentTypeId);
                                    }

                                    @Override
                                    public void onCancel() {
                                        payOrderInAccount(orderId);
                                    }
                                });
                        } else {
                            showAlert(serviceResult.toString());
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void handleCancel(ServiceResult serviceResult) {
        endOperation();
        handleSessionExpired(serviceResult);
        // order takes the result data in every case, before the error check.
        order = (JSONObject) serviceResult.getData();
        if (!serviceResult.containsError()) {
            LogUtil.d(getClass(), "Cancel result code = " + serviceResult.getCode());

            // On success the returned order is persisted, and the alert is built from it; closing
            // the alert closes the screen.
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
            LogUtil.d(getClass(), "Payment result code = " + code);
            // Code "6" clears the saved order and closes at once. Code "5" shows the cancel alert
            // and clears the saved order. Other error codes stop after the steps above.
            if ("6".equals(code)) {
                new BundleService(getContext()).saveCurrentOrder(null);
                dismiss(back);
            } else if ("5".equals(code)) {
                order = (JSONObject) serviceResult.getData();
                String alert = buildCancelAlert();
                showAlert(alert, new IAlertHandler() {
                    @Override
                    public void onClose() {
                        dismiss(back);
                    }
                });
                new BundleService(getContext()).saveCurrentOrder(null);
            }
        }
    }

    @Override
    protected String getAtPickText() {
        // Each of the three wait-related text getters returns null in this fragment.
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
}
