/*
 * Shows one order, held as a JSON object, as read-only text in the fragment_order layout.
 * onCreateView inflates the layout and binds every text view, then onActivityCreated calls
 * displayData, which reads nested values from the order and writes them into those views. It reads
 * the locations, vehicle type, client, driver, price and payment type. setOrder must therefore run
 * before the activity is created, or displayData must be called again afterwards, for the order to
 * appear. Tapping the trip image opens a static map of the same order, and updateToolbar shows a
 * close button only when no embedded dialog handler is set.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.handler.IEmbeddedDialogHandler;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.BaseOrderUtil;
import com.bb.vtc.util.DataUtil;

import org.json.JSONObject;

public class BaseOrderDetailFragment extends BaseFragment {

    /**
     * Order that displayData renders and that the trip image passes to the map; a null or empty
     * object leaves every view unchanged.
     */
    protected JSONObject order;

    /**
     * displayData null-checks the client name, passenger name, company, passenger count and
     * luggage count views, so layouts may omit those; it writes to the other views
     * unconditionally.
     */
    protected TextView txvNumber;
    protected TextView txvCreatedTime;
    protected TextView txvFromAddress;
    protected TextView txvToAddress;
    protected TextView txvOrderType;
    protected TextView txvNumberOfPassenger;
    protected TextView txvNumberOfLuggage;
    protected TextView txvVehicleType;
    protected TextView txvDistance;
    protected TextView txvDuration;
    protected TextView txvClientName;
    protected TextView txvPassengerName;
    protected TextView txvDriverName;
    protected TextView txvVehicleModel;
    protected TextView txvVehiclePlateNumber;
    protected TextView txvCompanyName;
    protected TextView txvCompanyAddress;
    protected TextView txvPaymentMethod;
    protected TextView txvTotal;
    protected TextView txvAmount;
    protected TextView txvVAT;
    protected TextView txvOrderStatus;

    /**
     * Exposes the inherited handler; updateToolbar uses its presence to decide whether the close
     * button is shown.
     */
    public IEmbeddedDialogHandler getEmbeddedDialogHandler() {
        return this.embeddedDialogHandler;
    }

    /**
     * Stores the reference only; the views are not refreshed until displayData runs.
     */
    public void setOrder(JSONObject order) {
        this.order = order;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_order, container, false);

        this.txvNumber = this.view.findViewById(R.id.txv_order_number);
        this.txvCreatedTime = this.view.findViewById(R.id.txv_created_time);
        this.txvFromAddress = this.view.findViewById(R.id.txv_from_address);
        this.txvToAddress = this.view.findViewById(R.id.txv_to_address);
        this.txvOrderType = this.view.findViewById(R.id.txv_order_type);
        this.txvNumberOfPassenger = this.view.findViewById(R.id.txv_num_of_passenger);
        this.txvNumberOfLuggage = this.view.findViewById(R.id.txv_num_of_luggage);
        this.txvVehicleType = this.view.findViewById(R.id.txv_vehicle_type);
        this.txvDistance = this.view.findViewById(R.id.txv_distance);
        this.txvDuration = this.view.findViewById(R.id.txv_duration);
        this.txvClientName = this.view.findViewById(R.id.txv_client_name);
        this.txvPassengerName = this.view.findViewById(R.id.txv_passenger_name);
        this.txvDriverName = this.view.findViewById(R.id.txv_driver_name);
        this.txvVehicleModel = this.view.findViewById(R.id.txv_vehicle_model_name);
        this.txvVehiclePlateNumber = this.view.findViewById(R.id.txv_vehicle_plate_number);
        this.txvCompanyName = this.view.findViewById(R.id.txv_company_name);
        this.txvCompanyAddress = this.view.findViewById(R.id.txv_company_address);
        this.txvPaymentMethod = this.view.findViewById(R.id.txv_payment_method);
        this.txvTotal = this.view.findViewById(R.id.txv_total);
        this.txvAmount = this.view.findViewById(R.id.txv_amount);
        this.txvVAT = this.view.findViewById(R.id.txv_vat);
        this.txvOrderStatus = this.view.findViewById(R.id.txv_order_status);

        ImageView imvTrip = this.view.findViewById(R.id.imv_trip);
        // The trip image is optional in the layout; without it no map can be opened from this
        // screen.
        if (imvTrip != null) {
            imvTrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapTripClientFragment fragment = new MapTripClientFragment();
                    fragment.setStaticMap(true);
                    // Reads the order field at click time, so an order set after the view was
                    // built is the one mapped.
                    fragment.setOrder(BaseOrderDetailFragment.this.order);
                    BaseOrderDetailFragment.this.addFragmentOnDialog(fragment);
                }
            });
        }

        return this.view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so every view field displayData uses has already been looked
        // up.
        this.displayData();
    }

    public void displayData() {
        LogUtil.d(this.getClass(), "order = " + this.order);
        // Returns without clearing anything, so views keep whatever text they already had.
        if (this.order == null || this.order.length() == 0) {
            return;
        }

        BundleService bundleService = new BundleService(this.getContext());

        String orderStatus = JSONUtil.getString(this.order, "status_name");
        String orderNumber = JSONUtil.getString(this.order, "order_number");
        // The number is shown with a leading '#', e.g. order_number "1234" displays as "#1234".
        this.txvNumber.setText("#" + orderNumber);
        this.txvOrderStatus.setText(orderStatus);

        String createTime = DataUtil.convertBackendDateTimeToAppDateTime(
                JSONUtil.getString(this.order, "create_time"), this.context);
        this.txvCreatedTime.setText(createTime);

        JSONObject fromLocation = JSONUtil.getJSONObject(this.order, "from_loc");
        JSONObject toLocation = JSONUtil.getJSONObject(this.order, "to_loc");
        String fromAddress = JSONUtil.getString(fromLocation, "address");
        String toAddress = JSONUtil.getString(toLocation, "address");
        this.txvFromAddress.setText(fromAddress);
        this.txvToAddress.setText(toAddress);

        String orderType = JSONUtil.getString(this.order, "order_type");
        // Only the exact string "0" shows as immediate; any other value, including a missing one,
        // shows as a reservation.
        this.txvOrderType
                .setText("0".equals(orderType) ? this.getString(R.string.immediate) : this
                        .getString(R.string.reservation));

        JSONObject vehicleType = JSONUtil.getJSONObject(this.order, "vehicle_type");
        this.txvVehicleType.setText(JSONUtil.getString(vehicleType, "name"));

        // Distance and duration text come fully formatted from BaseOrderUtil, which reads them
        // from the order.
        String distance = BaseOrderUtil.getDistance(this.order, this.context);
        String duration = BaseOrderUtil.getDuration(this.order, this.context);
        this.txvDistance.setText(distance);
        this.txvDuration.setText(duration);

        JSONObject client = JSONUtil.getJSONObject(this.order, "client");
        String clientName = DataUtil.formatName(JSONUtil.getString(client, "first_name"),
                JSONUtil.getString(client, "last_name"));
        if (this.txvClientName != null) {
            this.txvClientName.setText(clientName);
        }

        JSONObject driver = JSONUtil.getJSONObject(this.order, "driver");
        // The driver's name comes from driver.info, while the vehicle and company are read
        // directly from the driver object.
        JSONObject driverInfo = JSONUtil.getJSONObject(driver, "info");
        String driverName = DataUtil.formatName(JSONUtil.getString(driverInfo, "first_name"),
                JSONUtil.getString(driverInfo, "last_name"));
        JSONObject vehicle = JSONUtil.getJSONObject(driver, "vehicle");
        String vehicleModel = JSONUtil.getString(vehicle, "model_name");
        String vehiclePlateNumber = JSONUtil.getString(vehicle, "plate_number");
        JSONObject company = JSONUtil.getJSONObject(driver, "company");
        String companyName = JSONUtil.getString(company, "name");
        String companyAddress = JSONUtil.getString(company, "address");
        this.txvDriverName.setText(driverName);
        this.txvVehicleModel.setText(vehicleModel);
        this.txvVehiclePlateNumber.setText(vehiclePlateNumber);
        if (this.txvCompanyName != null) {
            this.txvCompanyName.setText(companyName);
        }
        if (this.txvCompanyAddress != null) {
            this.txvCompanyAddress.setText(companyAddress);
        }

        String paymentTypeId = JSONUtil.getString(this.order, "payment_type_id");
        // The payment method is looked up by id through BundleService rather than read from the
        // order, and only its name is shown.
        JSONObject paymentType = bundleService.loadPaymentTypeById(paymentTypeId);
        String paymentMethod = JSONUtil.getString(paymentType, "name");
        this.txvPaymentMethod.setText(paymentMethod);

        JSONObject price = JSONUtil.getJSONObject(this.order, "price");
        JSONObject currency = JSONUtil.getJSONObject(price, "currency");
        // All three amounts share the symbol from price.currency; subtotal fills the amount view
        // and tax_amount fills the VAT view.
        String total = DataUtil.formatPrice(JSONUtil.getString(price, "total"),
                JSONUtil.getString(currency, "symbol"));
        String amount = DataUtil.formatPrice(JSONUtil.getString(price, "subtotal"),
                JSONUtil.getString(currency, "symbol"));
        String vat = DataUtil.formatPrice(JSONUtil.getString(price, "tax_amount"),
                JSONUtil.getString(currency, "symbol"));
        this.txvTotal.setText(total);
        this.txvAmount.setText(amount);
        this.txvVAT.setText(vat);

        String numberOfPassenger = JSONUtil.getString(this.order, "passengers");
        String numberOfLuggage = JSONUtil.getString(this.order, "luggages");
        if (this.txvNumberOfPassenger != null) {
            this.txvNumberOfPassenger.setText(numberOfPassenger);
        }
        if (this.txvNumberOfLuggage != null) {
            this.txvNumberOfLuggage.setText(numberOfLuggage);
        }

        // Defaults to the client's name and is replaced by passenger.name only when a non-empty
        // passenger object exists.
        String passengerName = clientName;
        JSONObject passenger = JSONUtil.getJSONObject(this.order, "passenger");
        if (passenger != null && passenger.length() != 0) {
            passengerName = JSONUtil.getString(passenger, "name");
        }
        if (this.txvPassengerName != null) {
            this.txvPassengerName.setText(passengerName);
        }
    }

    @Override
    public void updateToolbar() {
        Toolbar toolbar = this.getToolbar();
        ImageButton rightButton = null;

        if (toolbar != null) {
            rightButton = toolbar.findViewById(R.id.btn_toolbar_right);
        }

        if (rightButton != null) {
            if (this.embeddedDialogHandler == null) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setImageResource(R.mipmap.nav_close);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseOrderDetailFragment.this.dismiss(false);
                    }
                });
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
    }
}
