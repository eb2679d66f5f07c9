/*
 * Drives the screen for an order in progress: it polls the server for the order, saves each fresh
 * copy through BundleService and passes it to checkOrderStatus, which closes the screen on status
 * -1 or 6 and plays a sound when the status changes. Around pickup it runs a wait display,
 * counting down the free wait window from the stored at-pick time, then counting up through the
 * charged window, then alerting and switching to waiting for an absent passenger. The flags
 * isBusy, stopLoadOrder and silent are shared by polling, the timers, alerts and the
 * ICurrentOrderHandler callbacks, so setting them pauses polling and mutes alerts. Subclasses
 * supply texts, the phone number, cancel handling and post-load work.
 */
package com.bb.vtc.fragment;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.CountUpTimer;
import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.dialog.MapTripDialog;
import com.bb.vtc.dialog.OrderExtraDialog;
import com.bb.vtc.handler.ICurrentOrderHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.BaseOrderUtil;
import com.bb.vtc.util.Constant;
import com.instacart.library.truetime.TrueTimeRx;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public abstract class OrderCurrentBaseFragment extends OrderBaseFragment implements ICurrentOrderHandler {

    /* order related attributes */
    protected boolean alreadyShowAtPickAlert;
    /**
     * Set true at each point where both wait windows are over, the same points where polling is
     * resumed.
     */
    protected boolean waitingForAbsent;
    /**
     * Set by stopHandlingOrder while the map trip dialog is open, and cleared by
     * resumeHandlingOrder unless the order finished.
     */
    protected boolean onViewTrip;
    protected boolean alreadyCompleted;
    protected boolean alreadyCancelled;
    /**
     * Makes loadOrder skip a poll, together with isBusy, unless the last poll started more than 15
     * seconds ago.
     */
    protected boolean stopLoadOrder;
    /**
     * While true, end-of-window alerts, the status-change sound and load-error handling in
     * loadOrder are all suppressed.
     */
    protected boolean silent;
    /**
     * Last status seen by checkOrderStatus; it starts at 0, so the first non-zero status counts as
     * a change.
     */
    protected int currentOrderStatus;
    /**
     * These two guards make each end-of-window step run once, even when showFreeWaitCounter or
     * showChargedWaitCounter is entered again for the same wait.
     */
    protected boolean alreadyShowFreeOverAlert;
    protected boolean alreadyShowChargedOverAlert;
    protected boolean alreadyShowWaitView;
    protected boolean alreadyShowReturnWaitView;
    protected boolean alreadyOnboard;

    /* reused controls */
    protected ImageView imvTripType;
    protected TextView txvTripType;
    protected View viewTrip;
    protected View viewTripStatus;
    protected View viewWait;
    protected View viewFromAddress;
    protected View viewToAddress;
    protected View viewReturnAddress;
    protected TextView txvTripStatus;
    protected ImageView imvPhone;
    /**
     * Device time at which loadOrder last started a request; it is the base of the 15-second
     * override.
     */
    private Date lastLoadTime;
    protected TextView txvCharged;
    protected TextView txvChargedCounter;
    protected TextView txvChargedInfo;
    /**
     * Latest value shown by the charged count-up, in seconds since the charged window began.
     */
    protected long chargedWaitSecond;
    protected long chargedReturnWaitSecond;
    protected TextView txvFreeCounter;
    protected TextView txvFreeInfo;
    protected View viewBtnLeft;

    /**
     * Both timers are cancelled when the wait view hides, when a new charged timer replaces an old
     * one, and in onDestroy.
     */
    protected CountDownTimer freeCountDownTimer;
    protected CountDownTimer chargedCountUpTimer;

    @Override
    public void setOrder(JSONObject order) {
        this.order = order;
    }

    /**
     * Does nothing when the layout has no view_wait. Showing starts the free counter, which can
     * chain into the charged counter, and hiding cancels both timers.
     */
    protected void showWaitView(boolean show) {
        if (viewWait != null) {
            viewWait.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                showFreeWaitCounter();
            } else {
                if (freeCountDownTimer != null) {
                    freeCountDownTimer.cancel();
                }
                if (chargedCountUpTimer != null) {
                    chargedCountUpTimer.cancel();
                }
            }
        }
    }

    /**
     * The number comes from the subclass. An empty one shows a toast instead, and the cast
     * requires the host activity to be a SideActivity.
     */
    protected void call() {
        String phone = getPhone();
        if (StringUtil.isNullOrEmpty(phone)) {
            showToast(context.getString(R.string.empty_phone));
            return;
        }

        ((SideActivity) activity).call(phone);
    }

    @Override
    public boolean dismiss(boolean back) {
        return !isBusy && super.dismiss(back);
    }

    /**
     * isBusy is cleared first so the dismiss below is not refused, and null is saved as the
     * current order so the stored copy is dropped as well.
     */
    protected void finishOrder() {
        isBusy = false;
        order = null;
        BundleService bundleService = new BundleService(getContext());
        bundleService.saveCurrentOrder(order);
        dismiss(back);
    }

    /**
     * Handling is stopped before the dialog opens, so polling and alerts stay quiet while it is
     * shown. The fragment passes itself as the handler, and resumeHandlingOrder undoes the flags.
     */
    protected void showMapTrip() {
        stopHandlingOrder();
        final MapTripDialog dialog = MapTripDialog.newInstance(menuHandler, authHandler, this);
        dialog.show(getChildFragmentManager(), MapTripDialog.class.getName());
    }

    @Override
    public void orderWasCancelled(JSONObject order) {
        endDoTimerJob();
        this.order = order;
        new BundleService(context).saveCurrentOrder(order);
        checkOrderStatus();
    }

    @Override
    public void orderNeedCheckStatus(JSONObject order) {
        this.order = order;
        new BundleService(context).saveCurrentOrder(order);
        checkOrderStatus();
    }

    @Override
    public void orderWasFinished(JSONObject order) {
        endDoTimerJob();
        this.order = order;
        new BundleService(context).saveCurrentOrder(order);
        checkOrderStatus();
    }

    @Override
    public void stopHandlingOrder() {
        onViewTrip = true;
        stopLoadOrder = true;
        isBusy = true;
        silent = true;
    }

    @Override
    public void resumeHandlingOrder(boolean finished) {
        if (finished) {
            isBusy = false;
            dismiss(back);
        } else {
            onViewTrip = false;
            stopLoadOrder = false;
            isBusy = false;
            silent = false;
        }
    }

    /**
     * Gets seconds spent in the charged window: time since the stored at-pick time, minus the free
     * window, clamped to 0..charged window. Example: at-pick 10:00:00, now 10:07:30, free 5 min,
     * charged 10 min gives 450 - 300 = 150, within 0..600, so 150.
     */
    protected long loadAlreadyPassedChargedWaitSecond() {
        BundleService bundleService = new BundleService(context);
        String orderType = JSONUtil.getString(order, "order_type");
        String orderSubType = JSONUtil.getString(order, "order_sub_type");
        Date atPickTime = bundleService.loadAtPickTime(JSONUtil.getString(order, "id"));
        Date currentTime = new Date();
        // TrueTimeRx gives network-synced time when it has been initialised, so a wrong device
        // clock does not shift the wait.
        try {
            currentTime = TrueTimeRx.now();
        } catch (IllegalStateException e) {
            // TrueTime not initialized yet: fall back to the device clock
        }

        // Relies on an at-pick time saved earlier for this order id by saveAtPickTime or
        // saveFreeWaitUntilTime.
        long secondsFromAtPickTime = (currentTime.getTime() - atPickTime.getTime()) / 1000;
        long freeWaitSeconds = bundleService.loadFreeWaitMin(orderType, orderSubType) * 60;
        long alreadyChargedWaitSecondsPassed = secondsFromAtPickTime - freeWaitSeconds;
        if (alreadyChargedWaitSecondsPassed < 0) {
            alreadyChargedWaitSecondsPassed = 0;
        }
        long chargedWaitSeconds = bundleService.loadChargedWaitMin(orderType, orderSubType) * 60;

        if (alreadyChargedWaitSecondsPassed > chargedWaitSeconds) {
            alreadyChargedWaitSecondsPassed = chargedWaitSeconds;
        }
        return alreadyChargedWaitSecondsPassed;
    }

    /**
     * Fills the info texts for both windows, then either starts the free countdown or, if the free
     * window is already used up, moves straight on to the charged counter or the absent state.
     */
    protected void showFreeWaitCounter() {
        BundleService bundleService = new BundleService(getContext());
        String orderType = JSONUtil.getString(order, "order_type");
        String orderSubType = JSONUtil.getString(order, "order_sub_type");
        String timeUnit = bundleService.loadTimeUnit();
        String freeWaitTime = String.valueOf(bundleService.loadFreeWaitMin(orderType, orderSubType));
        long chargedWaitTimeValue = bundleService.loadChargedWaitMin(orderType, orderSubType);
        String chargedWaitTime = String.valueOf(chargedWaitTimeValue);
        // With no charged window configured, the charged label, counter and info are hidden, but
        // they keep their space because INVISIBLE is used.
        if (chargedWaitTimeValue == 0) {
            txvCharged.setVisibility(View.INVISIBLE);
            txvChargedCounter.setVisibility(View.INVISIBLE);
            txvChargedInfo.setVisibility(View.INVISIBLE);
        }
        txvChargedCounter.setTextColor(context.getResources().getColor(R.color.gray));
        JSONObject fee = JSONUtil.getJSONObject(order, "fee");
        String chargedWaitPrice = JSONUtil.getString(fee, "wait");
        JSONObject currency = JSONUtil.getJSONObject(fee, "currency");
        String currencySymbol = JSONUtil.getString(currency, "symbol");
        String chargedInfo = String.format(context.getString(R.string.charged_wait_time),
                chargedWaitTime, timeUnit, chargedWaitPrice, currencySymbol, timeUnit);
        txvChargedInfo.setText(chargedInfo);
        String freeInfo = String.format(context.getString(R.string.free_wait_time), freeWaitTime, timeUnit);
        txvFreeInfo.setText(freeInfo);

        final long chargedWaitSeconds = bundleService.loadChargedWaitMin(orderType, orderSubType) * 60;
        // Remaining free seconds come from the stored free-wait-until time, so a reopened screen
        // resumes where it left off rather than restarting.
        final long remainFreeWaitSeconds = loadRemainFreeWaitSecond();
        if (remainFreeWaitSeconds > 0) {
            freeCountDownTimer = new CountDownTimer(remainFreeWaitSeconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shown as hours, minutes and seconds. Example: 3725 s gives 1 h, 125 / 60 = 2
                    // min and 5 s, so "01:02:05".
                    int remainSeconds = (int) (millisUntilFinished / 1000);
                    String remainTick = String.format("%02d:%02d:%02d", remainSeconds / 3600,
                            (remainSeconds % 3600) / 60, remainSeconds % 60);
                    txvFreeCounter.setText(remainTick);
                }

                @Override
                public void onFinish() {
                    txvFreeCounter.setText("00:00:00");
                    txvFreeCounter.setTextColor(context.getResources().getColor(R.color.gray));
                    if (!alreadyShowFreeOverAlert) {
                        alreadyShowFreeOverAlert = true;
                        if (!silent) {
                            showAlert(context.getString(R.string.wait_time), getFreeWaitOverText());
                        }
                        // Chains into the charged count-up when a charged window exists; otherwise
                        // it goes directly to waiting for the absent passenger and resumes
                        // polling.
                        if (chargedWaitSeconds > 0) {
                            showChargedWaitCounter();
                        } else {
                            waitingForAbsent = true;
                            startOperation();
                            isBusy = false;
                            stopLoadOrder = false;
                        }
                    }
                }
            };
            freeCountDownTimer.start();
        } else {
            // Reached when no free time remains, for example on reopening after the window passed.
            // Unlike onFinish, this path also starts the timer job.
            if (freeCountDownTimer != null) {
                freeCountDownTimer.cancel();
            }
            if (chargedWaitSeconds > 0) {
                showChargedWaitCounter();
            } else {
                waitingForAbsent = true;
                startOperation();
                startDoTimerJob();
                isBusy = false;
                stopLoadOrder = false;
            }
        }
    }

    /**
     * Counts up through the charged window starting from the seconds already passed. Example:
     * charged 600 s and 150 s passed leaves 450 s to run, starting the display at 150. With
     * nothing left, it goes to handleChargedWaitOver.
     */
    protected void showChargedWaitCounter() {
        BundleService bundleService = new BundleService(getContext());
        String orderType = JSONUtil.getString(order, "order_type");
        String orderSubType = JSONUtil.getString(order, "order_sub_type");

        long alreadyChargedWaitSeconds = loadAlreadyPassedChargedWaitSecond();
        long chargedWaitSeconds = bundleService.loadChargedWaitMin(orderType, orderSubType) * 60;

        long remainedChargedWaitSeconds = chargedWaitSeconds - alreadyChargedWaitSeconds;
        if (remainedChargedWaitSeconds > 0) {
            // The free counter is greyed and its timer cancelled so only the charged counter runs;
            // an older charged timer is cancelled before being replaced.
            txvFreeCounter.setTextColor(getResources().getColor(R.color.gray));
            if (freeCountDownTimer != null) {
                freeCountDownTimer.cancel();
            }
            if (chargedCountUpTimer != null) {
                chargedCountUpTimer.cancel();
            }
            txvChargedCounter.setTextColor(getResources().getColor(R.color.rose));
            chargedCountUpTimer = new CountUpTimer(alreadyChargedWaitSeconds, remainedChargedWaitSeconds) {
                @Override
                public void onDisplayTick(long second) {
                    // Each displayed second is also kept in chargedWaitSecond for other code to
                    // read.
                    chargedWaitSecond = second;
                    String alreadyTick = String.format("%02d:%02d:%02d", second / 3600, (second % 3600) / 60, second % 60);
                    txvChargedCounter.setText(alreadyTick);
                }

                @Override
                public void onFinish() {
                    txvChargedCounter.setTextColor(context.getResources().getColor(R.color.gray));
                    if (chargedCountUpTimer != null) {
                        chargedCountUpTimer.cancel();
                    }

                    String alert = getChargedWaitOverText();

                    // When silent, no alert is shown, so the onClose steps that release busy and
                    // resume polling run at once instead.
                    if (!alreadyShowChargedOverAlert) {
                        alreadyShowChargedOverAlert = true;
                        if (!silent) {
                            showAlert(context.getString(R.string.wait_time), alert, new IAlertHandler() {
                                @Override
                                public void onClose() {
                                    startOperation();
                                    isBusy = false;
                                    stopLoadOrder = false;
                                    waitingForAbsent = true;
                                }
                            });
                        } else {
                            startOperation();
                            isBusy = false;
                            stopLoadOrder = false;
                            waitingForAbsent = true;
                        }
                    }
                }
            };
            chargedCountUpTimer.start();
        } else {
            handleChargedWaitOver();
        }
    }

    /**
     * Reached when the charged window is already used up on entry. After the alert closes it shows
     * a loading dialog, hides both buttons, restarts the timer job and resumes polling. When
     * silent, only the guard flag is set.
     */
    protected void handleChargedWaitOver() {
        txvChargedCounter.setTextColor(context.getResources().getColor(R.color.gray));
        if (chargedCountUpTimer != null) {
            chargedCountUpTimer.cancel();
        }
        String alert = getChargedWaitOverText();
        if (!alreadyShowChargedOverAlert) {
            alreadyShowChargedOverAlert = true;
            if (!silent) {
                showAlert(context.getString(R.string.wait_time), alert, new IAlertHandler() {
                    @Override
                    public void onClose() {
                        showWaitingDialog(OrderCurrentBaseFragment.this.context.getString(R.string.loading_data));
                        btnLeft.setVisibility(View.INVISIBLE);
                        btnRight.setVisibility(View.INVISIBLE);
                        startDoTimerJob();
                        isBusy = false;
                        stopLoadOrder = false;
                        waitingForAbsent = true;
                    }
                });
            }
        }
    }

    protected abstract String getFreeWaitOverText();

    protected abstract String getChargedWaitOverText();

    /**
     * Stores the at-pick time and the end of the free window for this order. Example: at-pick
     * 10:00:00 with a 5-minute free wait stores 10:05:00. It does nothing if at_pick_time is
     * missing or unparsable.
     */
    protected void saveFreeWaitUntilTime() {
        String atPickTimeStr = JSONUtil.getString(order, "at_pick_time");

        if (!StringUtil.isNullOrEmpty(atPickTimeStr)) {
            Date atPickTIme = DateUtil.parseDate(atPickTimeStr, "yyyy-MM-dd HH:mm:ss");
            if (atPickTIme != null) {
                BundleService bundleService = new BundleService(getContext());
                String orderId = JSONUtil.getString(order, "id");
                bundleService.saveAtPickTime(atPickTIme, orderId);

                String orderType = JSONUtil.getString(order, "order_type");
                String orderSubType = JSONUtil.getString(order, "order_sub_type");
                long freeWaitMin = bundleService.loadFreeWaitMin(orderType, orderSubType);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(atPickTIme);
                calendar.add(Calendar.MINUTE, (int) freeWaitMin);
                bundleService.saveFreeWaitUntilTime(calendar.getTime(), orderId);
            }
        }
    }

    protected void saveAtPickTime() {
        String orderId = JSONUtil.getString(order, "id");
        // Unlike saveFreeWaitUntilTime, there is no check here: whatever parseDate returns for the
        // field is saved.
        Date atPickTime = DateUtil.parseDate(JSONUtil.getString(order, "at_pick_time"), "yyyy-MM-dd HH:mm:ss");
        BundleService bundleService = new BundleService(context);
        bundleService.saveAtPickTime(atPickTime, orderId);
    }

    /**
     * Stores the order's end_time under its id, parsed with the same date pattern as the at-pick
     * time.
     */
    protected void saveOnwardEndTime() {
        String orderId = JSONUtil.getString(order, "id");
        Date onwardEndTime = DateUtil.parseDate(JSONUtil.getString(order, "end_time"), "yyyy-MM-dd HH:mm:ss");
        BundleService bundleService = new BundleService(context);
        bundleService.saveOnwardEndTime(onwardEndTime, orderId);
    }

    /**
     * True once any part of the free window has been used. With a free window of 0 minutes, the
     * remaining time is clamped to 0 and 0 < 0 is false, so the result is false.
     */
    protected boolean alreadyWait() {
        long remainFreeWaitSeconds = loadRemainFreeWaitSecond();
        BundleService bundleService = new BundleService(getContext());
        String orderType = JSONUtil.getString(order, "order_type");
        String orderSubType = JSONUtil.getString(order, "order_sub_type");
        long freeWaitSeconds = bundleService.loadFreeWaitMin(orderType, orderSubType) * 60;
        return remainFreeWaitSeconds < freeWaitSeconds;
    }

    /**
     * Seconds from now until the stored free-wait-until time, clamped to 0..free window. Example:
     * until 10:05:00, now 10:03:20 gives 100. A time already passed gives 0, and an until time
     * more than the window ahead is capped at the window.
     */
    protected long loadRemainFreeWaitSecond() {
        BundleService bundleService = new BundleService(getContext());
        String orderId = JSONUtil.getString(order, "id");
        Date freeWaitUntilTime = bundleService.loadFreeWaitUntilTime(orderId);
        Date currentTime = new Date();
        try {
            currentTime = TrueTimeRx.now();
        } catch (IllegalStateException e) {
            // TrueTime not initialized yet: fall back to the device clock
        }
        long seconds = (freeWaitUntilTime.getTime() - currentTime.getTime()) / 1000;
        if (seconds < 0) {
            seconds = 0;
        }
        String orderType = JSONUtil.getString(order, "order_type");
        String orderSubType = JSONUtil.getString(order, "order_sub_type");
        long freeWaitSeconds = bundleService.loadFreeWaitMin(orderType, orderSubType) * 60;
        if (seconds > freeWaitSeconds) {
            seconds = freeWaitSeconds;
        }
        return seconds;
    }

    @Override
    public void onStop() {
        super.onStop();
        endDoTimerJob();
    }

    @Override
    public void onDestroy() {
        if (freeCountDownTimer != null) {
            freeCountDownTimer.cancel();
        }
        if (chargedCountUpTimer != null) {
            chargedCountUpTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        endDoTimerJob();
    }

    @Override
    public void onResume() {
        LogUtil.d(getClass(), "onResume");
        super.onResume();
        startDoTimerJob();
    }

    @Override
    protected void loadOrder() {
        if (!isAdded()) {
            return;
        }
        if (isBusy || stopLoadOrder || order == null || order.isNull("id")) {
            // skip unless the last load is older than 15 seconds
            if (lastLoadTime != null) {
                Date now = new Date();
                Date expiredLoadTime = DateUtil.addSeconds(lastLoadTime, 15);
                if (now.compareTo(expiredLoadTime) <= 0) {
                    return;
                }
            }
        }
        // Marked busy and stamped before the request, so overlapping polls within 15 seconds are
        // skipped.
        isBusy = true;
        lastLoadTime = new Date();
        String orderId = JSONUtil.getString(order, "id");
        service.loadOrder(orderId, new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                // The fragment may have been detached while the request ran, so only isBusy is
                // released.
                if (!isAdded()) {
                    isBusy = false;
                    return;
                }
                alreadyExpired = handleSessionExpired(serviceResult);
                if (alreadyExpired) {
                    isBusy = false;
                    return;
                }
                final BundleService bundleService = new BundleService(context);
                boolean noError = !serviceResult.containsError();
                int visibility = noError ? View.VISIBLE : View.INVISIBLE;
                btnRight.setVisibility(visibility);
                btnLeft.setVisibility(visibility);
                if (noError) {
                    // The subclass hook receives the order held before this load, because the
                    // loaded order replaces it on the next line.
                    handlePostLoadOrder(order);
                    order = (JSONObject) serviceResult.getData();
                    int status = Integer.parseInt(JSONUtil.getString(order, "status"));
                    // Settings are saved only when the status bitmask lacks the at-pick bit and
                    // the settings object is non-empty.
                    if ((status & Constant.ORDER_STATUS_AT_PICK) == 0) {
                        JSONObject settings = JSONUtil.getJSONObject(order, "settings");
                        if (settings != null && settings.length() > 0) {
                            bundleService.saveSettings(settings);
                        }
                    }

                    bundleService.saveCurrentOrder(order);

                    checkOrderStatus();
                } else {
                    // In silent mode, load errors are dropped and only isBusy is released.
                    if (silent) {
                        isBusy = false;
                        return;
                    }
                    String code = serviceResult.getCode();
                    if (Constant.CODE_NO_SUCH_ITEM.equals(code)) { // NOT_FOUND
                        showAlert(context.getString(R.string.order_not_found), new IAlertHandler() {
                            @Override
                            public void onClose() {
                                order = null;
                                bundleService.saveCurrentOrder(order);
                                dismiss(back);
                            }
                        });
                    } else {
                        showToast(context.getString(R.string.error_loading_order));
                    }
                }
                // Reached on every path that did not return early, including right after the
                // not-found alert is shown.
                isBusy = false;
            }
        });
    }

    /**
     * Handles the result of an action request: the operation is ended and polling unblocked first.
     * Not found clears the order and closes the screen, and success replaces the order.
     */
    protected void handleServiceResult(ServiceResult serviceResult) {
        endOperation();
        stopLoadOrder = false;
        handleSessionExpired(serviceResult);
        if (serviceResult.containsError()) {
            String code = serviceResult.getCode();
            if (Constant.CODE_NO_SUCH_ITEM.equals(code)) { // NOT_FOUND
                order = null;
                BundleService bundleService = new BundleService(getContext());
                bundleService.saveCurrentOrder(order);
                dismiss(back);
            } else if (Constant.CODE_ACTION_DUPLICATED.equals(code)) {
                // A duplicated action still carries the server's order, which is adopted as though
                // the action had succeeded.
                order = (JSONObject) serviceResult.getData();
                BundleService bundleService = new BundleService(getContext());
                bundleService.saveCurrentOrder(order);
                checkOrderStatus();
            } else {
                // For other errors, isBusy is released only when the alert closes, so polling
                // waits until then.
                showAlert(serviceResult.toString(), new IAlertHandler() {
                    @Override
                    public void onClose() {
                        isBusy = false;
                    }
                });
            }
        } else {
            order = (JSONObject) serviceResult.getData();
            BundleService bundleService = new BundleService(getContext());
            bundleService.saveCurrentOrder(order);
            checkOrderStatus();
        }
    }

    @Override
    protected void handleLeftButton() {
        cancelOrder();
    }

    protected abstract void cancelOrder();

    protected abstract void handleCancel(ServiceResult serviceResult);

    protected abstract String getPhone();

    protected String getConfirmCancelText() {
        return context.getString(R.string.confirm_cancel);
    }

    protected abstract String buildCancelAlert();

    protected abstract String getAtPickText();

    protected abstract void handlePostLoadOrder(JSONObject order);

    @Override
    protected void loadControls() {
        super.loadControls();
        viewWait = view.findViewById(R.id.view_wait);
        if (viewWait != null) {
            // The wait panel starts invisible until showWaitView is called.
            viewWait.setVisibility(View.INVISIBLE);
        }
        txvCharged = view.findViewById(R.id.txv_charged);
        txvChargedCounter = view.findViewById(R.id.txv_charged_counter);
        txvChargedInfo = view.findViewById(R.id.txv_charged_info);
        txvFreeCounter = view.findViewById(R.id.txv_free_counter);
        txvFreeInfo = view.findViewById(R.id.txv_free_info);
        ImageView imvExtra = view.findViewById(R.id.imv_extra);
        if (imvExtra != null) {
            imvExtra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets the order held at click time, not at setup time.
                    OrderExtraDialog dialog = OrderExtraDialog.newInstance(order, menuHandler, authHandler);
                    dialog.show(getFragmentManager(), OrderExtraDialog.class.getName());
                }
            });
        }
        imvPhone = view.findViewById(R.id.imv_phone);
        if (imvPhone != null) {
            imvPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    call();
                }
            });
        }
        viewTrip = view.findViewById(R.id.view_trip);
        if (viewTrip != null) {
            viewTrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMapTrip();
                }
            });
        }
    }

    @Override
    protected void checkOrderStatus() {
        int status = BaseOrderUtil.getStatus(order);
        if (status == -1 || status == 6) {
            finishOrder();
            return;
        }

        if (status != currentOrderStatus && !silent) {
            playSound(false);
        }
        currentOrderStatus = status;
    }

    @Override
    public void updateToolbar() {
        ;
    }
}
