/*
 * Searchable list of promo codes. Each non-empty text change in the SearchView sends a search
 * through NetworkService, and the latest response replaces both the list and its PromoCodeAdapter,
 * which is given this fragment. When the activity is created, a promo code already stored through
 * BundleService is shown at once in a PromoCodeDialog that reports back here. onSelectPromoCode
 * forwards the chosen code to controlPanelHandler; the other callbacks are empty.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bb.corelib.fragment.v4.BaseListFragment;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.adapter.PromoCodeAdapter;
import com.bb.vtc.dialog.PromoCodeDialog;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PromoCodeListFragment extends BaseListFragment implements IControlPanelHandler {

    /**
     * Created in onActivityCreated; the search listener uses it, so it relies on that step having
     * run before the user types.
     */
    NetworkService service;
    IControlPanelHandler controlPanelHandler;
    List<JSONObject> dataList = new ArrayList<>();
    PromoCodeAdapter adapter;
    JSONObject promoCode;
    /**
     * Tags each search so that only the response matching the current value is applied.
     */
    int searchRequestId;

    public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
        this.controlPanelHandler = controlPanelHandler;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_promo_code_list, container, false);

        SearchView searchView = view.findViewById(R.id.search_view);
        // Captured because inside the anonymous listener, this refers to the listener rather than
        // the fragment.
        final PromoCodeListFragment fragment = this;
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves query submission to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // A null or empty query sends no request and leaves the current list on screen.
                if (!StringUtil.isNullOrEmpty(query)) {
                    // Example: typing "a" then "ab" gives ids 1 and 2; if the response for "a"
                    // arrives last, 1 != 2 and it is dropped, so a slower, older search cannot
                    // overwrite newer results.
                    final int requestId = ++searchRequestId;
                    service.searchPromoCode(query, new IServiceResultHandler() {
                        @Override
                        public void onReceiveResult(ServiceResult serviceResult) {
                            if (requestId != searchRequestId)
                                return;
                            if (serviceResult.containsNoError()) {
                                JSONObject data = (JSONObject) serviceResult.getData();
                                // Only the response to the latest query replaces the list and
                                // the adapter.
                                dataList = JSONUtil.getJSONObjectList(data, "promo_codes");
                                adapter = new PromoCodeAdapter(context, dataList, fragment);
                                listView.setAdapter(adapter);
                            } else
                                showAlert(serviceResult.toString());
                        }
                    });
                }
                // Returning false means the listener does not consume the text change.
                return false;
            }
        });

        // listView is the base class field that the search callback later gives the adapter.
        listView = view.findViewById(R.id.list_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        // Must exist before any search callback runs; displayData uses its own local
        // BundleService, which shadows this field's name.
        service = new NetworkService(context);
        displayData();
    }

    private void displayData() {
        BundleService service = new BundleService(context);
        promoCode = service.loadPromoCode();

        // A null result means no code is stored, so no dialog is shown and only the search list
        // appears.
        if (promoCode != null) {
            PromoCodeDialog dialog = PromoCodeDialog.newInstance(promoCode, context, this);
            dialog.show(getFragmentManager(), PromoCodeDialog.class.getName());
        }
    }

    @Override
    public void onSelectAddress(JSONObject address) {

    }

    @Override
    public void onSelectPromoCode(String promoCode) {
        controlPanelHandler.onSelectPromoCode(promoCode);
        // A null code, as sent when the stored code is cleared, is forwarded, but the list stays
        // open so another code can be chosen; a real code closes it.
        if (promoCode != null)
            dismiss(false);
    }

    @Override
    public void onShowPromoCode(String promoCode) {

    }

    @Override
    public void onSelectOrderType(boolean isReserved, Date reservedTime, boolean isDepartureTime) {

    }

    @Override
    public void onShowOrderTypeOptions(boolean isReserved, Date reservedTime, boolean isDepartureTime) {

    }

    @Override
    public void onEnterOrderOptions() {

    }

    @Override
    public void onShowOrderOptions() {

    }

    @Override
    public void onSelectPaymentType(JSONObject paymentType) {

    }

    @Override
    public void onSelectCard(JSONObject card) {

    }

    @Override
    public void onShowPaymentType() {

    }

    @Override
    public void onShowInfoDriver() {

    }

    @Override
    public void onChangeShowVehicleTypeOptions() {

    }

    @Override
    public void onSelectVehicleType(JSONObject vehicleType) {

    }

    @Override
    public void onShowSelectCompany(JSONObject company) { }

    @Override
    public void onSelectFromAddress(JSONObject fromAddress) {

    }

    @Override
    public void onSelectToAddress(JSONObject toAddress) {

    }

    @Override
    public void onValidateDeparture() {

    }

    @Override
    public void onValidateAllAddresses() {

    }

    @Override
    public void onSelectCompany(JSONObject company) {

    }

    @Override
    public void onShowFullAddress(JSONObject fromAddress, JSONObject toAddress) {

    }

    @Override
    public void onShowReturnAddress(JSONObject address) { }

    @Override
    public void onSelectReturnAddress(JSONObject toAddress) {

    }

    @Override
    public void onDeselectReturnAddress() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void updateToolbar() {

    }
}
