/*
 * Displays the timeline of a single order: seven status timestamps plus waiting, on-road and total
 * durations. The order object is handed in through setOrder and read in displayData once the
 * activity is created. Each timestamp is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and
 * reformatted according to the app language. The toolbar's right button becomes a close icon that
 * dismisses the fragment.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bb.corelib.util.DateUtil;
import com.bb.vtc.R;
import com.bb.vtc.util.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTimeDetailFragment extends com.bb.corelib.fragment.v4.BaseFragment {
    /**
     * Must be set before onActivityCreated; when it is still null, every text view keeps its
     * layout text.
     */
    private JSONObject order;

    public void setOrder(JSONObject order) {
        this.order = order;
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override public void onStop() {
        super.onStop();
    }

    private TextView txvCreatedTime,
            txvAcceptedTime,
            txvArrivalTime,
            txvAtPickupPlaceTime,
            txvCancelledTime,
            txvDepartureTime,
            txvOnBoardTime,
            txvDuration,
            txvOnRoad,
            txvWaiting;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_time_detail, container, false);
        txvCreatedTime = view.findViewById(R.id.txv_created_time);
        txvAcceptedTime = view.findViewById(R.id.txv_accepted_time);
        txvArrivalTime = view.findViewById(R.id.txv_arrival_time);
        txvAtPickupPlaceTime = view.findViewById(R.id.txv_at_pickup_place_time);
        txvCancelledTime = view.findViewById(R.id.txv_cancelled_time);
        txvDepartureTime = view.findViewById(R.id.txv_departure_time);
        txvOnBoardTime = view.findViewById(R.id.txv_on_board_time);
        txvDuration = view.findViewById(R.id.txv_duration);
        txvOnRoad = view.findViewById(R.id.txv_on_road);
        txvWaiting = view.findViewById(R.id.txv_waiting);

        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        displayData();
    }

    private void displayData() {
        if (order != null) {
            try {
                // All seven timestamps share the same input pattern; only the output pattern
                // depends on language.
                String createdTime = DateUtil.formatDate(order.getString("create_time"), "yyyy-MM-dd HH:mm:ss", getDateFormat());
                String acceptedTime = DateUtil.formatDate(order.getString("accept_time"), "yyyy-MM-dd HH:mm:ss", getDateFormat());
                String atPickupPlaceTime = DateUtil.formatDate(order.getString("at_pick_time"), "yyyy-MM-dd HH:mm:ss", getDateFormat());
                String onBoardTime = DateUtil.formatDate(order.getString("onboard_time"), "yyyy-MM-dd HH:mm:ss", getDateFormat());
                String departureTime = DateUtil.formatDate(order.getString("start_time"), "yyyy-MM-dd HH:mm:ss", getDateFormat());
                String arrivalTime = DateUtil.formatDate(order.getString("end_time"), "yyyy-MM-dd HH:mm:ss", getDateFormat());
                String cancelledTime = DateUtil.formatDate(order.getString("cancel_time"), "yyyy-MM-dd HH:mm:ss", getDateFormat());
                // wait_min and duration are minute counts formatted with the "mn" unit.
                String waiting = DataUtil.formatDuration(order.getString("wait_min"), "mn");
                String onRoad = DataUtil.formatDuration(order.getString("duration"), "mn");
                // The total is waiting plus on-road minutes; for example "5" and "20" give 25,
                // shown with "mn".
                int duration = (new Integer(order.getString("wait_min")) + new Integer(order.getString("duration")));
                String durationStr = DataUtil.formatDuration(String.valueOf(duration), "mn");

                txvCreatedTime.setText(DataUtil.formatDuration(createdTime, ""));
                txvAcceptedTime.setText(DataUtil.formatDuration(acceptedTime, ""));
                txvAtPickupPlaceTime.setText(DataUtil.formatDuration(atPickupPlaceTime, ""));
                txvOnBoardTime.setText(DataUtil.formatDuration(onBoardTime, ""));
                txvDepartureTime.setText(DataUtil.formatDuration(departureTime, ""));
                txvArrivalTime.setText(DataUtil.formatDuration(arrivalTime, ""));
                txvCancelledTime.setText(DataUtil.formatDuration(cancelledTime, ""));

                // Every value is computed before the first setText, so a missing key throws before
                // any view changes and the screen is either fully filled or untouched.
                txvDuration.setText(durationStr);
                txvWaiting.setText(waiting);
                txvOnRoad.setText(onRoad);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String getDateFormat() {
        // French puts the day before the month; any other language puts the month first, both with
        // the time in front.
        return "fr".equals(DataUtil.getLanguage()) ? "HH:mm dd/MM/yyyy" : "HH:mm MM/dd/yyyy";
    }

    @Override public void updateToolbar() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            ImageButton btnRight = toolbar.findViewById(R.id.btn_toolbar_right);
            if (btnRight != null) {
                // Shown with a close icon whose click dismisses this fragment.
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setImageResource(R.mipmap.close_black);
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dismiss(false);
                    }
                });
            }
        }
    }
}
