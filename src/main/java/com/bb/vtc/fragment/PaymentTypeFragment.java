/*
 * Lists the stored payment types and passes the user's choice to the control panel handler that
 * the caller sets. Tapping a credit_card entry needs a logged-in user; it opens a card list in a
 * dialog and gives it this fragment as its handler. A chosen card comes back through onSelectCard,
 * which forwards it to the outer handler and closes this screen. Other types close the screen and
 * are reported through onSelectPaymentType. Of the handler methods this class implements, only
 * onSelectCard does anything.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bb.corelib.fragment.v4.BaseListFragment;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.adapter.PaymentTypeAdapter;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;

import java.util.Date;

import org.json.JSONObject;

public class PaymentTypeFragment extends BaseListFragment implements IControlPanelHandler {
    /**
     * Receives the chosen payment type or card; it must be set before a choice is made, since both
     * paths call it without a null check.
     */
    IControlPanelHandler controlPanelHandler;

    public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
        this.controlPanelHandler = controlPanelHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_type, container, false);

        // loadData reads this list view, so onCreateView must run before onActivityCreated calls
        // loadData.
        listView = view.findViewById(R.id.list_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadData();
    }

    @Override
    public void updateToolbar() {
        ImageButton rightButton = activity.findViewById(R.id.btn_toolbar_right);

        if (rightButton != null) {
            // INVISIBLE hides the right toolbar button but keeps its space in the toolbar.
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    public void loadData() {
        // The same list goes to the adapter and the click handler, so a clicked position indexes
        // the row that was shown.
        dataList = new BundleService(context).loadPaymentTypes();

        PaymentTypeAdapter adapter = new PaymentTypeAdapter(context, dataList);

        listView.setAdapter(adapter);

        final PaymentTypeFragment paymentTypeFragment = this;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject paymentType = dataList.get(position);

                String code = JSONUtil.getString(paymentType, "code");

                // Only the payment type whose code is "credit_card" needs a card; every other code
                // is returned at once.
                if ("credit_card".equals(code)) {
                    final String paymentTypeId = JSONUtil.getString(paymentType, "id");

                    if (new BundleService(context).isNotLoggedIn()) {
                        // When the user is not logged in, only the login flow starts, and nothing
                        // here reopens the card list afterwards.
                        authHandler.doLogin();
                    }
                    else {
                        CardListFragment fragment = new CardListFragment();
                        // Passing this fragment makes the card list's choice come back to
                        // onSelectCard here.
                        fragment.setControlPanelHandler(paymentTypeFragment);
                        fragment.setPaymentTypeId(paymentTypeId);
                        fragment.setSelectCard(true);

                        addFragmentOnDialog(fragment);
                    }
                }
                else {
                    // The screen closes before the handler is told, the reverse of the order in
                    // onSelectCard.
                    dismiss(false);

                    controlPanelHandler.onSelectPaymentType(paymentType);
                }
            }
        });
    }

    @Override
    public void onShowPromoCode(String promoCode) {

    }

    @Override
    public void onSelectPromoCode(String promoCode) {

    }

    @Override
    public void onSelectAddress(JSONObject address) {

    }

    @Override
    public void onSelectOrderType(boolean isReserved, Date reservedTime, boolean isDepartureTime) {

    }

    @Override
    public void onShowOrderTypeOptions(boolean isReserved, Date reservedTime, boolean isDepartureTime) {

    }

    @Override
    public void onSelectCompany(JSONObject company) {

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
        // The card goes to the outer handler first, then this screen closes.
        controlPanelHandler.onSelectCard(card);

        dismiss(false);
    }

    @Override
    public void onShowPaymentType() {

    }

    @Override
    public void onChangeShowVehicleTypeOptions() {

    }

    @Override
    public void onSelectVehicleType(JSONObject vehicleType) {

    }

    @Override
    public void onSelectFromAddress(JSONObject fromAddress) {

    }

    @Override
    public void onSelectToAddress(JSONObject toAddress) {

    }

    @Override
    public void onShowInfoDriver() {

    }

    @Override
    public void onShowFullAddress(JSONObject fromAddress, JSONObject toAddress) {

    }

    @Override
    public void onShowSelectCompany(JSONObject company) {

    }

    @Override
    public void onValidateDeparture() {

    }

    @Override
    public void onValidateAllAddresses() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onShowReturnAddress(JSONObject address) {

    }

    @Override
    public void onSelectReturnAddress(JSONObject toAddress) {

    }

    @Override
    public void onDeselectReturnAddress() {

    }
}
