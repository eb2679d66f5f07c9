/*
 * Shows a single reserved order passed in as JSON through setReservedOrder. onCreateView inflates
 * the layout and binds every display view to a field. onActivityCreated then fills those views
 * from the order, so the setter must run before the activity is created. Price, currency, unit
 * settings and client details are read from objects nested inside the order. The vehicle-type icon
 * comes from a record that BundleService looks up by the order's vehicle type id. Both images are
 * loaded asynchronously through the shared ImageLoader instance.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public class ReservedOrderFragment extends com.bb.corelib.fragment.v4.BaseFragment {
    /**
     * Must be called before onActivityCreated, because displayData reads only this field.
     */
    public void setReservedOrder(JSONObject reservedOrder) {
        this.reservedOrder = reservedOrder;
    }

    private JSONObject reservedOrder;
    private ImageView imvVehicleTypeIcon;
    private TextView txvVehicleType;
    private TextView txvFromAddress;
    private TextView txvToAddress;
    private TextView txvReservationTime;
    private TextView txvNumOfPassenger;
    private TextView txvNumOfLuggage;
    private TextView txvPrice;
    private TextView txvDistance;
    private TextView txvDuration;
    private TextView txvPassengerName;
    private TextView txvPassengerNameCopy;
    private CircleImageView civPassenger;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a local variable; later code reaches it only through the
        // bound fields.
        View view = inflater.inflate(R.layout.fragment_order_reserved, container, false);

        imvVehicleTypeIcon = view.findViewById(R.id.imv_vehicle_type_icon);
        txvVehicleType = view.findViewById(R.id.txv_vehicle_type);
        txvFromAddress = view.findViewById(R.id.txv_from_address);
        txvToAddress = view.findViewById(R.id.txv_to_address);
        txvReservationTime = view.findViewById(R.id.txv_reservation_time);
        txvNumOfPassenger = view.findViewById(R.id.txv_num_of_passenger);
        txvNumOfLuggage = view.findViewById(R.id.txv_num_of_luggage);
        txvPrice = view.findViewById(R.id.txv_price);
        txvDistance = view.findViewById(R.id.txv_distance);
        txvDuration = view.findViewById(R.id.txv_duration);
        txvPassengerName = view.findViewById(R.id.txv_passenger_name);
        txvPassengerNameCopy = view.findViewById(R.id.txv_passenger_name_copy);
        civPassenger = view.findViewById(R.id.civ_passenger);

        return view;
    }

    @Override
    public void updateToolbar() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every bound view is set before displayData writes to it.
        displayData();
    }

    private void displayData() {
        BundleService bundleService = new BundleService(getContext());
        ImageLoader imageLoader = ImageLoader.getInstance();
        String userPhotoUrl = JSONUtil.getString(reservedOrder, "photo_url");
        // The 180×180 target size is used only when decoding the passenger photo.
        ImageSize targetSize = new ImageSize(180, 180);

        JSONObject vehicleTypeObject = JSONUtil.getJSONObject(reservedOrder, "vehicle_type");
        JSONObject fromLocation = JSONUtil.getJSONObject(reservedOrder, "from_loc");
        JSONObject toLocation = JSONUtil.getJSONObject(reservedOrder, "to_loc");
        JSONObject price = JSONUtil.getJSONObject(reservedOrder, "price");
        // The currency object sits inside price, not directly in the order.
        JSONObject currency = JSONUtil.getJSONObject(price, "currency");
        // The settings object supplies the units used to format distance and duration.
        JSONObject setting = JSONUtil.getJSONObject(reservedOrder, "settings");
        JSONObject passenger = JSONUtil.getJSONObject(reservedOrder, "client");
        // Joins first and last name with a single space; for example, "A" and "B" give "A B",
        // which is shown in two views.
        String passengerName = JSONUtil.getString(passenger, "first_name") + " " + JSONUtil.getString(passenger, "last_name");

        String vehicleTypeId = JSONUtil.getString(vehicleTypeObject, "id");

        // The order carries only the vehicle type's id and name. The full record holding the icon
        // URLs is loaded from locally stored bundle data.
        JSONObject vehicleType = bundleService.loadVehicleType(vehicleTypeId);

        String passengerImageURL = JSONUtil.getString(passenger, "photo_url");
        txvVehicleType.setText(JSONUtil.getString(vehicleTypeObject, "name"));
        txvFromAddress.setText(JSONUtil.getString(fromLocation, "address"));
        txvToAddress.setText(JSONUtil.getString(toLocation, "address"));
        // pick_time is converted from the backend format into the app's display format, using
        // context.
        txvReservationTime.setText(DataUtil.convertBackendDateTimeToAppDateTime(JSONUtil.getString(reservedOrder, "pick_time"), context));
        // The passenger and luggage counts are shown as the raw strings from the order.
        txvNumOfPassenger.setText(JSONUtil.getString(reservedOrder, "passengers"));
        txvNumOfLuggage.setText(JSONUtil.getString(reservedOrder, "luggages"));
        txvPrice.setText(DataUtil.formatPrice(JSONUtil.getString(price, "total"), JSONUtil.getString(currency, "symbol")));
        txvDistance.setText(DataUtil.formatDistance(JSONUtil.getString(reservedOrder, "distance"), JSONUtil.getString(setting, "distance_unit")));
        txvDuration.setText(DataUtil.formatDuration(JSONUtil.getString(reservedOrder, "duration"), JSONUtil.getString(setting, "time_unit")));
        txvPassengerName.setText(passengerName);
        txvPassengerNameCopy.setText(passengerName);
        // Uses the select_icon_url entry of the locally loaded vehicle type record.
        String vehicleTypeIconUrl = bundleService.loadVehicleTypeIconUrl(vehicleType, "select_icon_url");
        imageLoader.displayImage(vehicleTypeIconUrl, imvVehicleTypeIcon);
        // The client photo path is relative: it is prefixed with the configured root URL and "/",
        // so a root R and a path p.jpg load R/p.jpg.
        imageLoader.displayImage(Configuration.getInstance(context).getRootUrl() + "/" + passengerImageURL, civPassenger, targetSize);
    }
}
