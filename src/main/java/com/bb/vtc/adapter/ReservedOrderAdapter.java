/*
 * Lists reserved orders with create time, pickup time, total price with currency symbol, both
 * addresses and distance. Every field is read through JSONUtil helpers, so no JSONException
 * handling is needed here. When the view type set on the adapter equals the company constant, the
 * row's inner layout is stretched to fill its parent.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;

import java.util.List;

import org.json.JSONObject;

public class ReservedOrderAdapter extends ArrayAdapter<JSONObject> {

    Context context;
    /**
     * Compared with Constant.COMPANY on every getView call. Null, or any other value, leaves the
     * inflated layout params as they are.
     */
    private String orderViewType;

    public void setOrderViewType(String orderViewType) {
        this.orderViewType = orderViewType;
    }

    public ReservedOrderAdapter(Context context,
            List<JSONObject> objects) {
        // The base adapter is given row_order, but getView below always inflates
        // row_reserved_order. row_order only matters for views that ArrayAdapter builds itself.
        super(context, R.layout.row_order, objects);
        this.context = context;
    }

    private TextView txvPrice, txvDistance, txvFrom, txvTo, txvCreateTime, txvPickTime;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_reserved_order, parent, false);
        }

        // The stretch is applied only for the company view type and is never undone. A recycled
        // row that was stretched once keeps MATCH_PARENT sizing.
        if(Constant.COMPANY.equals(orderViewType)){
            View layReservedOrder = rowView.findViewById(R.id.lay_reserved_order);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            layReservedOrder.setLayoutParams(params);
        }

        txvPickTime = rowView.findViewById(R.id.txv_pick_time);
        txvCreateTime = rowView.findViewById(R.id.txv_create_time);
        txvFrom = rowView.findViewById(R.id.txv_from_address);
        txvTo = rowView.findViewById(R.id.txv_to_address);
        txvDistance = rowView.findViewById(R.id.txv_distance);
        txvPrice = rowView.findViewById(R.id.txv_price);

        JSONObject obj = getItem(position);
        txvCreateTime.setText(DataUtil.convertBackendDateTimeToAppDateTime(JSONUtil.getString(obj, "create_time"), context));

        JSONObject priceObj = JSONUtil.getJSONObject(obj, "price");
        JSONObject currencyObj = JSONUtil.getJSONObject(priceObj, "currency");
        // Price is built from price.total and price.currency.symbol. Each nested object is fetched
        // through JSONUtil before its field is read.
        txvPrice.setText(
                DataUtil.formatPrice(
                        JSONUtil.getString(priceObj, "total"),
                        JSONUtil.getString(currencyObj, "symbol")));

        JSONObject fromObj = JSONUtil.getJSONObject(obj, "from_loc");
        JSONObject toObj = JSONUtil.getJSONObject(obj, "to_loc");

        txvFrom.setText(JSONUtil.getString(fromObj, "address"));
        txvTo.setText(JSONUtil.getString(toObj, "address"));
        txvDistance.setText(DataUtil.getKmFromM(JSONUtil.getString(obj, "distance"), context));
        // pick_time goes through the same backend-to-app date conversion as create_time.
        txvPickTime.setText(DataUtil.convertBackendDateTimeToAppDateTime(JSONUtil.getString(obj, "pick_time"), context));

        return rowView;
    }
}
