// Stand-in for SingleDateAndTimePicker (com.github.florent37): the members this app calls. Three
// wheels (day, hour, minute) pick a date kept within the min and max dates (and not in the past
// when it must be on the future), on the minute step. A change on the wheels tells the listener;
// selectDate does not (the app reads the date back with getDate).
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Built from three Android NumberPicker widgets rather than the library's own scrolling wheel
 * views.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    public interface Listener {
        void onDateChanged(String displayed, Date date);
    }

    /** Days offered after the first one when no max date is set. */
    private static final int DEFAULT_DAYS = 365;

    private NumberPicker dayWheel;
    private NumberPicker hourWheel;
    private NumberPicker minuteWheel;

    private final Calendar selected = Calendar.getInstance();
    private final Calendar firstDay = Calendar.getInstance();
    private boolean isAmPm;
    private boolean mustBeOnFuture;
    private int stepMinutes = 1;
    private Date minDate;
    private Date maxDate;
    private Listener listener;

    public SingleDateAndTimePicker(Context context) {
        super(context);
        init(context);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        NumberPicker.OnValueChangeListener onWheelChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onWheelsChanged();
            }
        };
        dayWheel = addWheel(context, 2f, onWheelChanged);
        hourWheel = addWheel(context, 1f, onWheelChanged);
        minuteWheel = addWheel(context, 1f, onWheelChanged);
        select(selected.getTime());
    }

    private NumberPicker addWheel(Context context, float weight, NumberPicker.OnValueChangeListener onChanged) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setOnValueChangedListener(onChanged);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    public void setIsAmPm(boolean isAmPm) {
        this.isAmPm = isAmPm;
        select(selected.getTime());
    }

    public void setMustBeOnFuture(boolean mustBeOnFuture) {
        this.mustBeOnFuture = mustBeOnFuture;
        select(selected.getTime());
    }

    public void setStepMinutes(int stepMinutes) {
        this.stepMinutes = stepMinutes;
        select(selected.getTime());
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
        select(selected.getTime());
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        select(selected.getTime());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void selectDate(Calendar calendar) {
        select(calendar.getTime());
    }

    public Date getDate() {
        return selected.getTime();
    }

    private void onWheelsChanged() {
        Calendar date = (Calendar) firstDay.clone();
        date.add(Calendar.DAY_OF_MONTH, dayWheel.getValue());
        date.set(Calendar.HOUR_OF_DAY, hourWheel.getValue());
        date.set(Calendar.MINUTE, minuteWheel.getValue() * stepMinutes);
        select(date.getTime());
        if (listener != null) {
            listener.onDateChanged(format(selected.getTime()), selected.getTime());
        }
    }

    /** Puts the date within the bounds, on the step, then shows it on the wheels. */
    private void select(Date date) {
        Date lower = minDate;
        if (mustBeOnFuture && (lower == null || lower.before(new Date()))) {
            lower = new Date();
        }
        selected.setTime(date);
        if (lower != null && selected.getTime().before(lower)) {
            selected.setTime(lower);
        }
        if (maxDate != null && selected.getTime().after(maxDate)) {
            selected.setTime(maxDate);
        }
        // round up to the step, or down when that would pass the max date
        boolean exact = selected.get(Calendar.SECOND) == 0 && selected.get(Calendar.MILLISECOND) == 0
                && selected.get(Calendar.MINUTE) % stepMinutes == 0;
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        selected.add(Calendar.MINUTE, -(selected.get(Calendar.MINUTE) % stepMinutes));
        if (!exact) {
            selected.add(Calendar.MINUTE, stepMinutes);
            if (maxDate != null && selected.getTime().after(maxDate)) {
                selected.add(Calendar.MINUTE, -stepMinutes);
            }
        }
        showOnWheels(lower);
    }

    private void showOnWheels(Date lower) {
        firstDay.setTime(lower != null ? lower : selected.getTime());
        firstDay.set(Calendar.HOUR_OF_DAY, 0);
        firstDay.set(Calendar.MINUTE, 0);
        firstDay.set(Calendar.SECOND, 0);
        firstDay.set(Calendar.MILLISECOND, 0);
        Calendar lastDay = (Calendar) firstDay.clone();
        if (maxDate != null) {
            lastDay.setTime(maxDate);
        } else {
            lastDay.add(Calendar.DAY_OF_MONTH, DEFAULT_DAYS);
        }

        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        List<String> days = new ArrayList<String>();
        int selectedDay = 0;
        for (Calendar day = (Calendar) firstDay.clone(); !day.after(lastDay); day.add(Calendar.DAY_OF_MONTH, 1)) {
            if (day.get(Calendar.YEAR) == selected.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == selected.get(Calendar.DAY_OF_YEAR)) {
                selectedDay = days.size();
            }
            days.add(dayFormat.format(day.getTime()));
        }
        setWheel(dayWheel, days.toArray(new String[0]), selectedDay);

        String[] hours = new String[24];
        for (int hour = 0; hour < 24; hour++) {
            // AM/PM goes into the hour labels: hour 0 gives (0+11)%12+1 = "12 AM" and hour 13
            // gives (24)%12+1 = "1 PM", whereas the library shows AM/PM on a wheel of its own.
            hours[hour] = isAmPm ? ((hour + 11) % 12 + 1) + (hour < 12 ? " AM" : " PM") : String.format(Locale.US, "%02d", hour);
        }
        setWheel(hourWheel, hours, selected.get(Calendar.HOUR_OF_DAY));

        String[] minutes = new String[(59 / stepMinutes) + 1];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format(Locale.US, "%02d", i * stepMinutes);
        }
        setWheel(minuteWheel, minutes, selected.get(Calendar.MINUTE) / stepMinutes);
    }

    private static void setWheel(NumberPicker wheel, String[] labels, int value) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(value);
    }

    private String format(Date date) {
        return new SimpleDateFormat(isAmPm ? "EEE d MMM h:mm a" : "EEE d MMM HH:mm", Locale.getDefault()).format(date);
    }
}
