package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.map.GoogleMapService;
import com.bb.corelib.map.IGoogleMapServiceHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.dialog.AddressReturnSearchDialog;
import com.bb.vtc.dialog.OrderWaitDriverDialog;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.DataUtil;
import com.bb.vtc.view.ReturnControlPanelView;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Books the way back of a finished order with the same driver: a new immediate order from the
 * origin's destination to its departure, or to another address chosen through
 * AddressReturnSearchDialog. Vehicle type, payment type, passengers and luggages are the origin's.
 */
public class ReturnOrderFragment extends BaseFragment implements IControlPanelHandler {
    JSONObject originOrder;
    JSONObject order;
    ReturnControlPanelView viewControlPanel;
    NetworkService service;

    /**
     * With null, the stored current order is used: the order whose end offered the return trip.
     */
    public void setOriginOrder(JSONObject originOrder) {
        this.originOrder = originOrder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_return_order, container, false);

        viewControlPanel = view.findViewById(R.id.view_control_panel);
        viewControlPanel.setControlPanelHandler(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        service = new NetworkService(context);
        if (originOrder == null) {
            originOrder = new BundleService(context).loadCurrentOrder();
        }

        JSONObject driver = JSONUtil.getJSONObject(originOrder, "driver");
        order = new JSONObject();
        JSONUtil.put(order, "order_type", "0");
        JSONUtil.put(order, "trip_type", "0");
        JSONUtil.put(order, "going_order_id", JSONUtil.getString(originOrder, "id"));
        JSONUtil.put(order, "driver_id", JSONUtil.getString(JSONUtil.getJSONObject(driver, "info"), "id"));
        JSONUtil.put(order, "vehicle_type_id", JSONUtil.getString(originOrder, "vehicle_type_id"));
        JSONUtil.put(order, "payment_type_id", JSONUtil.getString(originOrder, "payment_type_id"));
        JSONUtil.put(order, "passengers", JSONUtil.getString(originOrder, "passengers"));
        JSONUtil.put(order, "luggages", JSONUtil.getString(originOrder, "luggages"));
        JSONUtil.put(order, "from_loc", JSONUtil.getJSONObject(originOrder, "to_loc"));

        viewControlPanel.displayDriver(driver);
        onReset();
    }

    /**
     * Shows the route in the panel and asks the server for its price.
     */
    protected void displayReturnTrip(JSONObject toAddress) {
        JSONUtil.put(order, "to_loc", toAddress);
        viewControlPanel.displayFullAddress(JSONUtil.getJSONObject(order, "from_loc"), toAddress);

        // The progress dialog is shown only while visible: the wait screen may call onReset after
        // this dialog has closed.
        if (isVisible()) {
            showWaitingDialog(getString(R.string.calculating_price));
        }
        service.getPrice(order, new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult result) {
                hideWaitingDialog();
                if (result.containsError()) {
                    showAlert(result.toString());
                    return;
                }

                JSONObject priceDetail = JSONUtil.getJSONObject((JSONObject) result.getData(), "price");
                JSONUtil.put(order, "price", priceDetail);
                viewControlPanel.displayPrice(JSONUtil.getString(priceDetail, "total"),
                        JSONUtil.getString(order, "distance"), JSONUtil.getString(order, "duration"));
            }
        });
    }

    /**
     * Back to the default way back: the origin's route in the other direction, with its distance
     * and duration.
     */
    @Override
    public void onReset() {
        JSONUtil.put(order, "distance", JSONUtil.getString(originOrder, "distance"));
        JSONUtil.put(order, "duration", JSONUtil.getString(originOrder, "duration"));
        displayReturnTrip(JSONUtil.getJSONObject(originOrder, "from_loc"));
    }

    /**
     * A tap on the destination opens the return address search, which answers through
     * onShowReturnAddress.
     */
    @Override
    public void onSelectToAddress(JSONObject toAddress) {
        AddressReturnSearchDialog dialog = AddressReturnSearchDialog.newInstance(toAddress, menuHandler, authHandler, this);
        dialog.show(getFragmentManager(), AddressReturnSearchDialog.class.getName());
    }

    /**
     * The chosen return address becomes the destination. Its route is measured before pricing,
     * since the price depends on distance and duration.
     */
    @Override
    public void onShowReturnAddress(final JSONObject returnAddress) {
        LatLng fromLocation = DataUtil.getLocation(JSONUtil.getJSONObject(order, "from_loc"), "lat", "lng");
        LatLng toLocation = DataUtil.getLocation(returnAddress, "lat", "lng");

        GoogleMapService mapService = new GoogleMapService(context, Configuration.getInstance(context).getGoogleMapApiKey());
        mapService.getPolyline(fromLocation, toLocation, GoogleMapService.TRAVEL_MODE_DRIVING, new IGoogleMapServiceHandler() {
            @Override
            public void handleGetPolyline(List<LatLng> routePoints, JSONObject distance, JSONObject duration, Error error) {
                if (error != null) {
                    showAlert(error.getLocalizedMessage());
                    return;
                }
                // Distance in meters and duration in whole minutes, as for a new order.
                JSONUtil.put(order, "distance", String.valueOf(JSONUtil.getLong(distance, "value")));
                JSONUtil.put(order, "duration", String.valueOf(JSONUtil.getLong(duration, "value") / 60));
                displayReturnTrip(returnAddress);
            }

            @Override
            public void handleSearchAddress(List<JSONObject> result, Error error) {
            }

            @Override
            public void handleGetAddress(String result, Error error) {
            }

            @Override
            public void handleSearchPlace(JSONObject object, Error error) {
            }
        });
    }

    /**
     * Offers the return order to the origin's driver, then follows it on the wait screen, which
     * calls onReset once the order is settled.
     */
    @Override
    public void onValidateAllAddresses() {
        showWaitingDialog(getString(R.string.processing_request));
        service.assignOrder(order, new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult result) {
                hideWaitingDialog();
                if (handleSessionExpired(result)) {
                    return;
                }
                if (result.containsError()) {
                    showAlert(result.toString());
                    return;
                }

                new BundleService(context).saveOrder((JSONObject) result.getData());
                OrderWaitDriverDialog dialog = OrderWaitDriverDialog.newInstance(menuHandler, authHandler, ReturnOrderFragment.this);
                dialog.show(getActivity().getSupportFragmentManager());
                dismiss(false);
            }
        });
    }

    @Override
    public void updateToolbar() {
    }

    // The departure, times, vehicle, payment, promo code and company stay those of the way back
    // built above, so the panel's other events change nothing.

    @Override
    public void onSelectFromAddress(JSONObject address) {
    }

    @Override
    public void onDeselectReturnAddress() {
    }

    @Override
    public void onSelectReturnAddress(JSONObject returnAddress) {
    }

    @Override
    public void onShowFullAddress(JSONObject fromAddress, JSONObject toAddress) {
    }

    @Override
    public void onSelectAddress(JSONObject address) {
    }

    @Override
    public void onValidateDeparture() {
    }

    @Override
    public void onShowOrderOptions() {
    }

    @Override
    public void onChangeShowVehicleTypeOptions() {
    }

    @Override
    public void onSelectOrderType(boolean asap, Date startTime, boolean forDepartment) {
    }

    @Override
    public void onShowOrderTypeOptions(boolean asap, Date date, boolean forDepartment) {
    }

    @Override
    public void onSelectCard(JSONObject card) {
    }

    @Override
    public void onSelectPromoCode(String promoCode) {
    }

    @Override
    public void onShowPromoCode(String promoCode) {
    }

    @Override
    public void onSelectPaymentType(JSONObject gateway) {
    }

    @Override
    public void onSelectCompany(JSONObject company) {
    }

    @Override
    public void onShowPaymentType() {
    }

    @Override
    public void onShowInfoDriver() {
    }

    @Override
    public void onShowSelectCompany(JSONObject company) {
    }

    @Override
    public void onSelectVehicleType(JSONObject vehicle) {
    }

    @Override
    public void onEnterOrderOptions() {
    }
}
