/*
 * Shows the details of one promo code held as a JSON object and lets the user apply it or clear
 * it. The caller must set promoCode and controlPanelHandler before the view is created, because
 * onCreateView binds the views and fills them straight away. Choose passes the code string to the
 * handler, and Delete clears the stored code through BundleService and passes null. Of the
 * IControlPanelHandler callbacks, only onSelectPromoCode does anything: it forwards the code and
 * dismisses; the rest are empty.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;

import java.util.Date;

import org.json.JSONObject;

public class PromoCodeFragment extends com.bb.corelib.fragment.v4.BaseFragment implements IControlPanelHandler {

    TextView txvCode, txvDate, txvDesc, txvValue, txvTitle, txvTime;
    /**
     * Read only through JSONUtil.getString with the keys code, title, description, value,
     * begin_date, end_date and time_frame_text.
     */
    JSONObject promoCode;
    /**
     * Dereferenced without a null check by both buttons and by onSelectPromoCode, so it must be
     * set before any tap.
     */
    IControlPanelHandler controlPanelHandler;

    public void setPromoCode(JSONObject promoCode) {
        this.promoCode = promoCode;
    }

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
        view = inflater.inflate(R.layout.fragment_promo_code, container, false);
        // loadControls comes first because displayData writes into the TextViews that it finds.
        loadControls();
        displayData();
        return view;
    }

    private void loadControls() {
        txvCode = view.findViewById(R.id.txv_code);
        txvDate = view.findViewById(R.id.txv_date);
        txvTime = view.findViewById(R.id.txv_time);
        txvDesc = view.findViewById(R.id.txv_desc);
        txvValue = view.findViewById(R.id.txv_value);
        txvTitle = view.findViewById(R.id.txv_title);

        Button btnChoose = view.findViewById(R.id.btn_choose);
        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment dismisses itself first and then hands the "code" field to the
                // handler.
                dismiss(false);
                controlPanelHandler.onSelectPromoCode(JSONUtil.getString(promoCode, "code"));
            }
        });

        Button btnDelete = view.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving null clears the stored promo code, so both the stored value and the
                // panel, which receives null below, lose the code.
                BundleService service = new BundleService(context);
                service.savePromoCode(null);

                dismiss(false);
                controlPanelHandler.onSelectPromoCode(null);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps promoCode and the handler, which are set only through
        // setters, across configuration changes.
        setRetainInstance(true);
    }

    private void displayData() {
        txvCode.setText(JSONUtil.getString(promoCode, "code"));
        txvDesc.setText(JSONUtil.getString(promoCode, "description"));
        String title = JSONUtil.getString(promoCode, "title");
        txvTitle.setText(title);
        txvValue.setText(JSONUtil.getString(promoCode, "value"));
        // begin_date and end_date are parsed as yyyy-MM-dd and re-formatted with the app's
        // format_date pattern string.
        String beginDate = DateUtil.formatDate(JSONUtil.getString(promoCode, "begin_date"),
                "yyyy-MM-dd", context.getString(R.string.format_date));
        String endDate = DateUtil.formatDate(JSONUtil.getString(promoCode, "end_date"),
                "yyyy-MM-dd", context.getString(R.string.format_date));
        // The result is the start date, the localized "to" word and the end date, joined by single
        // spaces.
        txvDate.setText(String.format("%s %s %s", beginDate, context.getString(R.string.to), endDate));
        txvTime.setText(JSONUtil.getString(promoCode, "time_frame_text"));
    }

    @Override
    public void onSelectAddress(JSONObject address) {

    }

    @Override
    public void onSelectPromoCode(String promoCode) {
        // Here the handler is notified before the dismiss, the reverse of the Choose button's
        // order.
        controlPanelHandler.onSelectPromoCode(promoCode);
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
    public void onShowInfoDriver() {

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
