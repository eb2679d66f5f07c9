/*
 * Lists promo codes, each row showing code, title, description, value, a validity date range and a
 * time-frame text, plus a button to choose the code. Choosing saves the whole promo object through
 * BundleService and then tells the control panel handler the code. Rows are reused when the list
 * supplies one, and every call looks the views up again into shared fields.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;

import java.util.List;

import org.json.JSONObject;

public class PromoCodeAdapter extends ArrayAdapter<JSONObject> {

    Context context;
    IControlPanelHandler controlPanelHandler;

    public PromoCodeAdapter(Context context,
                            List<JSONObject> objects,
                            IControlPanelHandler controlPanelHandler) {
        super(context, R.layout.row_promo_code, objects);
        this.context = context;
        this.controlPanelHandler = controlPanelHandler;
    }

    /**
     * Shared by all rows and reassigned on every getView call, so they only refer to the row bound
     * last.
     */
    TextView txvCode, txvDate, txvTime, txvDesc, txvValue, txvTitle;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.row_promo_code, parent, false);

        }

        txvCode = rowView.findViewById(R.id.txv_code);
        txvDate = rowView.findViewById(R.id.txv_date);
        txvTime = rowView.findViewById(R.id.txv_time);
        txvDesc = rowView.findViewById(R.id.txv_desc);
        txvValue = rowView.findViewById(R.id.txv_value);
        txvTitle = rowView.findViewById(R.id.txv_title);

        // Final so the click listener below captures this row's item. Rebinding a recycled row
        // replaces the listener, so a click always acts on the item currently shown.
        final JSONObject data = getItem(position);

        txvCode.setText(JSONUtil.getString(data, "code"));
        txvDesc.setText(JSONUtil.getString(data, "description"));
        String title = JSONUtil.getString(data, "title");
        txvTitle.setText(title);
        txvValue.setText(JSONUtil.getString(data, "value"));

        // Both dates are parsed with the yyyy-MM-dd pattern and rewritten in the pattern held by
        // the format_date string.
        String beginDate = DateUtil.formatDate(JSONUtil.getString(data, "begin_date"), "yyyy-MM-dd", context.getString(R.string.format_date));
        String endDate = DateUtil.formatDate(JSONUtil.getString(data, "end_date"), "yyyy-MM-dd", context.getString(R.string.format_date));
        // Joined as "begin to end" with the localized "to" word between them.
        txvDate.setText(String.format("%s %s %s", beginDate, context.getString(R.string.to), endDate));
        txvTime.setText(JSONUtil.getString(data, "time_frame_text"));

        final Button btnChoose = rowView.findViewById(R.id.btn_choose);
        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The object is saved before the handler is called, so the handler runs after the
                // saved promo code is already in place.
                new BundleService(context).savePromoCode(data);
                controlPanelHandler.onSelectPromoCode(JSONUtil.getString(data, "code"));
            }
        });
        return rowView;
    }
}
