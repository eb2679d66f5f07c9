/*
 * Builds a panel where the user picks a transport mode (express or booking) and a vehicle type on
 * a snapping seek bar, with one icon per type laid out above the bar. setupData must run after
 * inflation, because onFinishInflate creates the icon list. Its steps run in a fixed order:
 * buttons, then icons, then the seek bar, whose initial selection writes to the icon views and
 * text views that the icon step prepares. The chosen vehicle type id is kept in
 * selectedVehicleTypeId and the mode in isBooked, both of which callers read back through the
 * getters.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bb.corelib.util.GraphicUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IUserMapHandler;
import com.bb.vtc.service.DataService;
import com.bb.vtc.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TransportView extends MapOverlayView {
    private IUserMapHandler userMapHandler;
    private TextView txvVehicleTypeName;
    private TextView txvVehicleTypeCapacity;
    private List<ImageView> vehicleTypeIconImageViews;
    private boolean isBooked = false;
    private String selectedVehicleTypeId;

    public TransportView(Context context) {
        super(context);
    }

    public TransportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public TransportView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setUserMapHandler(IUserMapHandler userMapHandler) {
        this.userMapHandler = userMapHandler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_transport;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        vehicleTypeIconImageViews = new ArrayList<ImageView>();
    }

    public void setupData() {
        setupButtons();
        setupVehicleTypeImageViews();
        setupVehicleTypeSeekbar();
    }

    private void setupButtons() {
        final TextView txvExpress = findViewById(R.id.txv_express);
        final TextView txvBooking = findViewById(R.id.txv_booking);

        // Both buttons first get their own mode color. Below, the active mode's button is
        // repainted with button_color to mark it, unless the account is particular, in which case
        // booking is hidden entirely.
        txvExpress.setBackgroundColor(context.getResources().getColor(R.color.express));
        txvBooking.setBackgroundColor(context.getResources().getColor(R.color.booking));

        JSONObject transportTypes = DataService.getTransportTypes();

        JSONObject expressTransportType = JSONUtil.getJSONObject(transportTypes, "express");
        JSONObject expressTransportTypeName = JSONUtil.getJSONObject(expressTransportType, "name");
        // The label is the entry of the "name" object keyed by the current language code from
        // DataUtil.getLanguage.
        String expressTransportTypeText = JSONUtil.getString(expressTransportTypeName,
                DataUtil.getLanguage());
        txvExpress.setText(expressTransportTypeText);

        JSONObject bookingTransportType = JSONUtil.getJSONObject(transportTypes, "booking");
        JSONObject bookingTransportTypeName = JSONUtil.getJSONObject(bookingTransportType, "name");
        String bookingTransportTypeText = JSONUtil.getString(bookingTransportTypeName,
                DataUtil.getLanguage());
        txvBooking.setText(bookingTransportTypeText);

        if (DataService.isParticular(getContext())) {
            txvBooking.setVisibility(View.GONE);
        } else {
            if (isBooked) {
                txvBooking.setBackgroundColor(context.getResources().getColor(R.color.button_color));
            } else {
                txvExpress.setBackgroundColor(context.getResources().getColor(R.color.button_color));
            }
        }
    }

    /**
     * Position of the currently highlighted vehicle type; showSelectedVehicleType reads it to
     * unhighlight the old icon before overwriting it.
     */
    int currentSelectedIndex;

    private void setupVehicleTypeSeekbar() {
        AppCompatSeekBar sbr = findViewById(R.id.sbr_vehicle_type);
        sbr.setThumbOffset(GraphicUtil.convertDipToPixels(getContext(), 12));

        final List<JSONObject> vehicleTypes = DataService.loadVehicleTypes(getContext());
        // Each vehicle type takes five progress units, so four types give a range of 0 to 20 with
        // stops at 0, 5, 10, 15 and 20.
        sbr.setMax((vehicleTypes.size() - 1) * 5);

        currentSelectedIndex = 0;
        selectedVehicleTypeId = showSelectedVehicleType(currentSelectedIndex, vehicleTypes);

        sbr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                int progressChanged = 0;
                // Rounds to the nearest multiple of five. A raw value of 7 gives (7 + 2.5) / 5 =
                // 1.9, truncated to 1, so progress snaps to 5 and position 1; a value of 8 gives
                // 2.1 and snaps to 10. The setProgress below fires this listener again with the
                // snapped value, which is already a multiple of five and maps to itself.
                progressChanged = (int) ((value + 2.5) / 5) * 5;

                seekBar.setProgress(progressChanged);

                int pos = progressChanged / 5;
                JSONObject selectedVehicleType = vehicleTypes.get(pos);
                selectedVehicleTypeId = showSelectedVehicleType(pos, vehicleTypes);
            }
        });
    }

    private void setupVehicleTypeImageViews() {
        txvVehicleTypeName = findViewById(R.id.txv_vehicle_type_name);
        txvVehicleTypeCapacity = findViewById(R.id.txv_vehicle_type_capacity);
        LinearLayout layIcon = findViewById(R.id.lay_vehicle_type_icon);

        List<String> iconUrls = DataService.getVehicleTypeIconUrls(context, "unselected");
        // Each icon is wrapped in a RelativeLayout of equal weight inside a horizontal
        // LinearLayout, so the icons spread across the row. The outer icons hug their edges with a
        // fixed margin and the middle ones are centered, lining them up with the seek bar's evenly
        // spaced stops.
        int maxIndex = iconUrls.size() - 1;

        for (int i = 0; i <= maxIndex; i++) {
            String url = iconUrls.get(i);

            ImageView imvIcon = new ImageView(context);
            vehicleTypeIconImageViews.add(imvIcon);
            displayImageForVehicleType(url, imvIcon);

            LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            parentParams.weight = 1;
            parentParams.setMargins(1, 0, 1, 0);
            RelativeLayout parent = new RelativeLayout(getContext());
            parent.setLayoutParams(parentParams);

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // With a single icon, index 0 is also maxIndex; the first branch wins, so that icon is
            // left aligned.
            if (i == 0) {
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                imageParams.leftMargin = (int) getResources()
                        .getDimension(R.dimen.vehicle_type_icon_margin);
            } else if (i == maxIndex) {
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                imageParams.rightMargin = (int) getResources()
                        .getDimension(R.dimen.vehicle_type_icon_margin);
            } else {
                imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }

            imvIcon.setLayoutParams(imageParams);
            parent.addView(imvIcon);

            layIcon.addView(parent);
        }
    }

    /**
     * Returns null without touching any view when the index is past the end of the list; otherwise
     * returns the "vehicle_type_id" of the chosen type.
     */
    private String showSelectedVehicleType(int newSelectedIndex, List<JSONObject> vehicleTypes) {
        String vehicleTypeId = null;
        if (newSelectedIndex >= vehicleTypes.size()) {
            return null;
        }

        JSONObject vehicleType = vehicleTypes.get(newSelectedIndex);
        vehicleTypeId = JSONUtil.getString(vehicleType, "vehicle_type_id");
        JSONObject name = JSONUtil.getJSONObject(vehicleType, "vehicle_type_name");
        txvVehicleTypeName.setText(JSONUtil.getString(name, DataUtil.getLanguage()));

        JSONObject capacity = JSONUtil.getJSONObject(vehicleType, "capacity");
        // If the capacity object has no entries, the text falls back to a value keyed by the
        // language code directly on the vehicle type object.
        if (capacity.length() > 0) {
            txvVehicleTypeCapacity.setText(JSONUtil.getString(capacity, DataUtil.getLanguage()));
        } else {
            txvVehicleTypeCapacity.setText(JSONUtil.getString(vehicleType, DataUtil.getLanguage()));
        }

        // The old icon is reset to its unselected image before the new one gets its selected
        // image. When both indexes are equal, as on the first call with index 0, the selected
        // image is applied last and wins.
        displayImageForVehicleType(vehicleTypes.get(currentSelectedIndex), currentSelectedIndex,
                "unselected");
        displayImageForVehicleType(vehicleType, newSelectedIndex, "selected");

        currentSelectedIndex = newSelectedIndex;

        return vehicleTypeId;
    }

    private void displayImageForVehicleType(JSONObject vehicleType, int index, String type) {
        ImageView imvIcon = vehicleTypeIconImageViews.get(index);
        displayImageForVehicleType(vehicleType, imvIcon, type);
    }

    private void displayImageForVehicleType(String url, ImageView imvIcon) {
        final ImageLoader loader = ImageLoader.getInstance();
        // A copy already in ImageLoader's disc cache is shown directly from its file path;
        // otherwise displayImage loads the URL and sets the image when it arrives.
        final File imgFile = loader.getDiscCache().get(url);
        if (imgFile != null && imgFile.exists()) {
            imvIcon.setImageURI(Uri.parse(imgFile.getAbsolutePath()));
        } else {
            loader.displayImage(url, imvIcon);
        }
    }

    private void displayImageForVehicleType(JSONObject vehicleType, ImageView imvIcon, String type) {
        String url = DataService.getIconUrlOfVehicleType(vehicleType, type, context);
        displayImageForVehicleType(url, imvIcon);
    }

    public boolean isBooked() {
        return isBooked;
    }

    /**
     * Repaints the newly active mode's button with button_color, but only for enterprise accounts;
     * the other button's color is left as it was.
     */
    public void setBooked(boolean isBooked) {
        this.isBooked = isBooked;

        final TextView txvExpress = findViewById(R.id.txv_express);
        final TextView txvBooking = findViewById(R.id.txv_booking);

        TextView txv = txvExpress;
        if (this.isBooked) {
            txv = txvBooking;
        }

        if (DataService.isEnterprise(context)) {
            txv.setBackgroundColor(context.getResources().getColor(R.color.button_color));
        }
    }

    public String getSelectedVehicleTypeId() {
        return selectedVehicleTypeId;
    }

    public void setSelectedVehicleTypeId(String selectedVehicleTypeId) {
        this.selectedVehicleTypeId = selectedVehicleTypeId;
    }
}
