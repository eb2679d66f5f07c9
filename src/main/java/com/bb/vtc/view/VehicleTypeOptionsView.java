/*
 * Lists vehicle types in a map overlay and reports the tapped type to a control panel handler.
 * onFinishInflate loads the types, builds the adapter and wires item clicks, so setFromAddress,
 * which passes the pickup location to the adapter and refreshes the list, only works after
 * inflation. A repeating timer driven by a Handler lets subclasses run doTimerJob every
 * timerInterval milliseconds.
 */
package com.bb.vtc.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.bb.corelib.util.LogUtil;
import com.bb.corelib.widget.ExpandableHeightListView;
import com.bb.vtc.R;
import com.bb.vtc.adapter.VehicleTypeAdapter;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;

import java.util.List;

import org.json.JSONObject;

public class VehicleTypeOptionsView extends MapOverlayView {
    IControlPanelHandler controlPanelHandler;
    VehicleTypeAdapter adapter;
    JSONObject fromAddress;

    protected boolean isBusy;
    protected int timerInterval = 30000;
    /**
     * Created when the view is constructed, so the timer's posts run on the looper of the thread
     * that built the view.
     */
    protected Handler timerHandler = new Handler();
    protected Runnable doTimerJobRunner = new Runnable() {
        @Override
        public void run() {
            try {
                doTimerJob();
            } finally {
                // Rescheduling in finally keeps the timer running even when doTimerJob throws;
                // with the default of 30000, the next run comes 30 seconds later.
                timerHandler.postDelayed(doTimerJobRunner, timerInterval);
            }
        }
    };
    
    protected void startDoTimerJob() {
        LogUtil.d(getClass(), "Start timer job");
        // The first job runs at once on the calling thread, and later runs follow from the
        // runnable's own reposts.
        doTimerJobRunner.run();
    }

    protected void endDoTimerJob() {
        LogUtil.d(getClass(), "End timer job");
        // Removes any pending post of the runnable, which stops the chain until startDoTimerJob
        // runs again.
        timerHandler.removeCallbacks(doTimerJobRunner);
    }
    
    protected void doTimerJob() {
    }
    
    public VehicleTypeOptionsView(Context context) {
        super(context);
    }

    public VehicleTypeOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VehicleTypeOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VehicleTypeOptionsView(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
        this.controlPanelHandler = controlPanelHandler;
    }

    public void setFromAddress(JSONObject address) {
        fromAddress = address;
        adapter.setLocation(address);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_vehicle_type_options;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            final BundleService bundleService = new BundleService(getContext());
            final List<JSONObject> vehicleTypes = bundleService.loadVehicleTypes();

            adapter = new VehicleTypeAdapter(getContext(), vehicleTypes, fromAddress);

            ExpandableHeightListView listView = findViewById(android.R.id.list);
            listView.setExpanded(false);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list handed to the adapter, so each row
                    // matches its JSON object; controlPanelHandler must be set before the first
                    // tap.
                    JSONObject selectedVehicleType = vehicleTypes.get(position);
                    controlPanelHandler.onSelectVehicleType(selectedVehicleType);
                }
            });
        }
    }
}
