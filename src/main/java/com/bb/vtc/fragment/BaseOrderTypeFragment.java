/*
 * Lets the user pick a reservation date and time and hands the choice to a control-panel handler.
 * onActivityCreated hides the soft keyboard and calls initCalendar. initCalendar reads the soonest
 * and latest reservation offsets in minutes from BundleService, limits the picker to now plus
 * those offsets and selects a starting date. Picker changes set isReserved and reservedTime, and
 * the validate button passes them with isDepatureTime to onSelectOrderType before dismissing.
 * setReserved must be called before onActivityCreated for initCalendar to restore a stored time,
 * and setControlPanelHandler before the user validates.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.DataUtil;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Calendar;
import java.util.Date;

public abstract class BaseOrderTypeFragment extends com.bb.corelib.fragment.v4.BaseFragment {

    protected SingleDateAndTimePicker picker;
    protected Button btnReservation;
    protected TextView txvRequiredReservationTime;

    /**
     * isReserved becomes true only through setReserved or a picker change; initCalendar never sets
     * it, even though it fills reservedTime.
     */
    protected boolean isReserved;
    protected Date reservedTime;
    /**
     * Only set by setReserved and passed through unchanged to the handler on validation.
     */
    boolean isDepatureTime;

    protected IControlPanelHandler controlPanelHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_order_type, container, false);

        this.setupTouchingToHideSoftKeyboardOnView(this.view);

        Button btnValidate = this.view.findViewById(R.id.btn_validate);
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the fields as they are at click time; if the picker was never touched,
                // reservedTime holds the bounded or minimum date from initCalendar while
                // isReserved keeps its earlier value.
                BaseOrderTypeFragment.this.controlPanelHandler.onSelectOrderType(BaseOrderTypeFragment.this.isReserved,
                        BaseOrderTypeFragment.this.reservedTime, BaseOrderTypeFragment.this.isDepatureTime);
                BaseOrderTypeFragment.this.dismiss(false);
            }
        });

        this.picker = this.view.findViewById(R.id.picker_reservation);
        this.picker.setIsAmPm(false);
        this.picker.setMustBeOnFuture(true);
        this.picker.setStepMinutes(1);
        // Any date change through the picker counts as choosing a reservation; initCalendar
        // installs the same listener again.
        this.picker.setListener(new SingleDateAndTimePicker.Listener() {
            @Override
            public void onDateChanged(String displayed, Date date) {
                BaseOrderTypeFragment.this.isReserved = true;
                BaseOrderTypeFragment.this.reservedTime = date;
            }
        });
        this.txvRequiredReservationTime = this.view.findViewById(R.id.txv_reservation_time_required);
        return this.view;
    }

    public void setReserved(boolean isReserved, Date reservedTime, boolean isDepartureTime) {
        this.isReserved = isReserved;
        this.reservedTime = reservedTime;
        this.isDepatureTime = isDepartureTime;
    }

    /**
     * Bounds the picker from now plus the stored offsets, e.g. soonest 30 and latest 1440 allow
     * times from 30 minutes to 24 hours ahead.
     */
    protected void initCalendar() {
        BundleService bundleService = new BundleService(this.context);

        int latestReservationTime = bundleService.loadLatestReservationTime();
        String latestReservationTimeStr = DataUtil
                .getCalendarString(latestReservationTime, this.context);
        int soonestReservationTime = bundleService.loadSoonestReservationTime();
        String soonestReservationTimeStr = DataUtil.getCalendarString(
                soonestReservationTime, this.context);

        // The format string receives the soonest bound first and the latest second.
        this.txvRequiredReservationTime.setText(String.format(
                this.context.getString(R.string.reservation_time_required),
                soonestReservationTimeStr, latestReservationTimeStr));

        this.picker.setIsAmPm(false);
        this.picker.setMustBeOnFuture(true);
        this.picker.setStepMinutes(1);

        Calendar minCalendar = Calendar.getInstance();
        minCalendar.add(Calendar.MINUTE, soonestReservationTime);
        this.picker.setMinDate(minCalendar.getTime());

        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.add(Calendar.MINUTE, latestReservationTime);
        this.picker.setMaxDate(maxCalendar.getTime());

        this.picker.setListener(new SingleDateAndTimePicker.Listener() {
            @Override
            public void onDateChanged(String displayed, Date date) {
                BaseOrderTypeFragment.this.isReserved = true;
                BaseOrderTypeFragment.this.reservedTime = date;
            }
        });

        if (this.reservedTime != null) {
            Calendar reservedCalendar = Calendar.getInstance();
            reservedCalendar.setTime(this.reservedTime);
            // A stored time that now falls outside the min/max bounds is moved to the nearest
            // bound before it is passed to the picker.
            if (reservedCalendar.before(minCalendar)) {
                reservedCalendar = minCalendar;
            } else if (reservedCalendar.after(maxCalendar)) {
                reservedCalendar = maxCalendar;
            }
            this.picker.selectDate(reservedCalendar);
            // reservedTime is rewritten with the bounded value, so validating without touching the
            // picker sends a time inside the allowed range.
            this.reservedTime = reservedCalendar.getTime();
        } else {
            this.picker.selectDate(minCalendar);
            // With no stored time, the earliest allowed date is selected and read back from the
            // picker.
            this.reservedTime = this.picker.getDate();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.initCalendar();
    }

    public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
        this.controlPanelHandler = controlPanelHandler;
    }

    @Override
    public void updateToolbar() {
        Toolbar toolbar = this.getToolbar();
        ImageButton rightButton;

        if (toolbar != null) {
            rightButton = toolbar.findViewById(R.id.btn_toolbar_right);
        } else {
            rightButton = this.activity.findViewById(R.id.btn_toolbar_right);
        }

        if (rightButton != null) {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }
}
