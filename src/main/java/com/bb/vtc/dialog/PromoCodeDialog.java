/*
 * Shows one promo code from a JSON object in a fixed-width dialog and lets the user either choose
 * it or delete the stored one. newInstance keeps the JSON, a Context and the control panel
 * handler. onCreateView inflates the layout, binds the text views and buttons in loadControls,
 * then fills them from the JSON in displayData. Both buttons dismiss first and then report to
 * controlPanelHandler.onSelectPromoCode, with the code string or with null.
 */
package com.bb.vtc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bb.corelib.dialog.v4.BaseDialog;
import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.Constant;

import org.json.JSONObject;

public class PromoCodeDialog extends BaseDialog {
    //control
    TextView txvCode;
    TextView txvDate;
    TextView txvTime;
    TextView txvDesc;
    TextView txvValue;
    TextView txvTitle;
    //data
    JSONObject promoCode;
    //other
    Context context;
    IControlPanelHandler controlPanelHandler;

    /**
     * The passed context, not the fragment's own, is used for BundleService and for string lookups
     * in displayData, so it must be non-null before the view is created.
     */
    public static PromoCodeDialog newInstance(JSONObject promoCode, Context context, IControlPanelHandler controlPanelHandler) {
        PromoCodeDialog instance = new PromoCodeDialog();
        instance.controlPanelHandler = controlPanelHandler;
        instance.promoCode = promoCode;
        instance.context = context;
        return instance;
    }

    @Override
    protected void adjustSize() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            double cutFact_width = 0.98;
            int w = metrics.widthPixels;
            // Width follows the phone/tablet rule: 98% of the screen, with tablets capped at 600
            // pixels, so 1200 gives 600 and 500 gives 490. Height wraps the content.
            int h = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (getResources().getInteger(R.integer.device_type) == Constant.DEVICE_TYPE_PHONE) {
                //phone
                w = (int) (w * cutFact_width);
            } else { //tablet
                if (w > 600) w = 600;
                else w = (int) (w * cutFact_width);
            }
            Window win = dialog.getWindow();

            win.setLayout(w, h);
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // view is assigned before loadControls and displayData, which both look up children in it.
        view = inflater.inflate(R.layout.fragment_promo_code, null);
        loadControls();
        displayData();
        // Turns off cancelling by outside touch and the back key, so the user closes the dialog
        // through its buttons.
        setCancelable(false);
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
            public void onClick(View view) {
                dismiss();
                controlPanelHandler.onSelectPromoCode(JSONUtil.getString(promoCode, "code"));
            }
        });
        Button btnDelete = view.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Delete clears the saved promo code before reporting null to the handler.
                BundleService bundleService = new BundleService(context);
                bundleService.savePromoCode(null);
                controlPanelHandler.onSelectPromoCode(null);
            }
        });
    }

    /**
     * Copies the code, description, title, value and time_frame_text fields straight into their
     * views; only the dates are transformed.
     */
    private void displayData() {
        //code
        txvCode.setText(JSONUtil.getString(promoCode, "code"));
        //description
        txvDesc.setText(JSONUtil.getString(promoCode, "description"));
        //my promotion
        String promotion = JSONUtil.getString(promoCode, "title");
        txvTitle.setText(promotion);
        //value
        txvValue.setText(JSONUtil.getString(promoCode, "value"));
        //date
        String begin_date = DateUtil.formatDate(JSONUtil.getString(promoCode, "begin_date"),
                "yyyy-MM-dd", context.getString(R.string.format_date));
        String end_date = DateUtil.formatDate(JSONUtil.getString(promoCode, "end_date"),
                "yyyy-MM-dd", context.getString(R.string.format_date));
        // Each date is parsed with the yyyy-MM-dd pattern and rewritten in the format_date
        // resource pattern, then shown as begin, the localized "to" word and end, separated by
        // single spaces.
        txvDate.setText(String.format("%s %s %s", begin_date, context.getString(R.string.to), end_date));
        //time
        txvTime.setText(JSONUtil.getString(promoCode, "time_frame_text"));
    }
}
