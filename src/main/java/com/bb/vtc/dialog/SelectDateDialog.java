/*
 * Lets the user pick a date with a DatePicker, optionally bounded by minimum and maximum dates,
 * starting at a given date or at now. The factories store the context, handler and dates.
 * onCreateView applies the bounds, initialises the picker, and keeps selectedDate in step through
 * the date-changed listener. Validate reports selectedDate to the handler's onSelectItem and
 * dismisses; the left button dismisses without reporting. adjustSize sets the width from the
 * device type.
 */
package com.bb.vtc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;

import com.bb.corelib.dialog.v4.BaseDialog;
import com.bb.corelib.handler.ISelectDataHandler;
import com.bb.vtc.R;
import com.bb.vtc.util.Constant;

import java.util.Calendar;
import java.util.Date;

public class SelectDateDialog extends BaseDialog {
    Context context;
    ISelectDataHandler selectDataHandler;

    Date minDate;
    Date maxDate;
    /**
     * The value reported on Validate. If none was supplied it becomes the current moment, and each
     * picker change replaces it.
     */
    Date selectedDate;

    public static SelectDateDialog newInstance(Context context, ISelectDataHandler selectDataHandler) {
        SelectDateDialog dialog = new SelectDateDialog();
        dialog.selectDataHandler = selectDataHandler;
        dialog.context = context;
        return dialog;
    }

    public static SelectDateDialog newInstance(Context context, Date selectedDate, ISelectDataHandler selectDataHandler) {
        SelectDateDialog dialog = new SelectDateDialog();
        dialog.selectDataHandler = selectDataHandler;
        dialog.context = context;
        dialog.selectedDate = selectedDate;
        return dialog;
    }

    /**
     * Takes maxDate before minDate, the reverse of the usual min-then-max order, so callers must
     * pass them in this order.
     */
    public static SelectDateDialog newInstance(Context context, Date maxDate, Date minDate, Date selectedDate, ISelectDataHandler selectDataHandler) {
        SelectDateDialog dialog = new SelectDateDialog();
        dialog.selectDataHandler = selectDataHandler;
        dialog.context = context;
        dialog.maxDate = maxDate;
        dialog.minDate = minDate;
        dialog.selectedDate = selectedDate;
        return dialog;
    }

    @Override
    protected void adjustSize() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            double deviceWidth = dm.widthPixels;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            Window window = dialog.getWindow();

            // Phones use 90% of the screen width. Other devices are capped at 600 pixels, and
            // narrower screens also use 90%. For example, a 1080-pixel phone gives 972 and a
            // 1200-pixel tablet gives 600.
            if (getResources().getInteger(R.integer.device_type) == Constant.DEVICE_TYPE_PHONE) {
                deviceWidth *= 0.90;
                window.setLayout((int)deviceWidth, height);
            } else {
                if ((int) deviceWidth > 600) {
                    deviceWidth = 600;
                    window.setLayout((int) deviceWidth, height);
                } else {
                    deviceWidth *= 0.90;
                    window.setLayout((int) deviceWidth, height);
                }
            }

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_select_date, null);

        final DatePicker dpkDate = view.findViewById(R.id.dpk_date);

        // set min/max
        if (this.maxDate != null)
            dpkDate.setMaxDate(this.maxDate.getTime());
        if (this.minDate != null)
            dpkDate.setMinDate(this.minDate.getTime());

        // set now or selected date
        Calendar calSelected = Calendar.getInstance();
        // A supplied date keeps its own time of day until the user changes the picker.
        if (this.selectedDate != null) {
            calSelected.setTime(this.selectedDate);
        } else {
            // Without a supplied date the current moment becomes the selection, so pressing
            // Validate untouched reports now, including the current time of day.
            this.selectedDate = calSelected.getTime();
        }
        dpkDate.init(calSelected.get(Calendar.YEAR), calSelected.get(Calendar.MONTH), calSelected.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Built from Calendar.getInstance, so the reported date carries the current time
                // of day rather than midnight. monthOfYear is zero-based, the same as
                // Calendar.MONTH, so the third month arrives as 2 and is stored unchanged.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                selectedDate = calendar.getTime();
            }
        });

        Button btnValidate = view.findViewById(R.id.btn_validate);
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The handler is optional; the dialog dismisses whether or not one is set.
                if (selectDataHandler != null) {
                    selectDataHandler.onSelectItem(selectedDate);
                }

                dismiss();
            }
        });

        ImageButton btnLeft = view.findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the handler, so no date is reported.
                dismiss();
            }
        });

        // Not cancelable, so the back key and touches outside the dialog do not close it; only the
        // two buttons do.
        setCancelable(false);
        return view;
    }
}
