/*
 * Lists orders as rows showing create time, optional status, total price with currency symbol,
 * pickup and drop-off addresses, and distance in km. A flag picks between a plain and a "current
 * order" layout when a row is inflated. Fields after create_time are read with the throwing
 * JSONObject getters inside one try block.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.util.DataUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends ArrayAdapter<JSONObject> {

    Context context;
    /**
     * Read only when a row is first inflated. Rows already built keep their layout when the flag
     * changes, so set it before the list creates rows.
     */
    private boolean isCurrentOrder;

    public void setCurrentOrder(boolean currentOrder) {
        isCurrentOrder = currentOrder;
    }

    public OrderAdapter(Context context,
            List<JSONObject> objects) {
        super(context, R.layout.row_order, objects);
        this.context = context;
    }

    private TextView txvPrice, txvDistance, txvFrom, txvTo, txvCreateTime, txvOrderStatus;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Both layouts must provide the ids looked up below. Only txv_order_status is
            // null-checked, so it is the only optional one.
            if(!isCurrentOrder) {
                rowView = inflater.inflate(R.layout.row_order, parent, false);
            }else{
                rowView = inflater.inflate(R.layout.row_current_order, parent, false);
            }
        }

        txvCreateTime = rowView.findViewById(R.id.txv_create_time);
        txvOrderStatus = rowView.findViewById(R.id.txv_order_status);
        txvFrom = rowView.findViewById(R.id.txv_from_address);
        txvTo = rowView.findViewById(R.id.txv_to_address);
        txvDistance = rowView.findViewById(R.id.txv_distance);
        txvPrice = rowView.findViewById(R.id.txv_price);

        JSONObject obj = getItem(position);
        // The strict getters throw when a key is missing, and the first failure skips every later
        // field. The skipped text views keep whatever a recycled row showed before, and the
        // exception is only printed.
        try {
            txvCreateTime.setText(DataUtil.convertBackendDateTimeToAppDateTime(JSONUtil.getString(obj, "create_time"), context));

            if(txvOrderStatus != null){
                txvOrderStatus.setText(obj.getString("status_name"));
            }

            JSONObject priceObj = obj.getJSONObject("price");
            JSONObject currencyObj = priceObj.getJSONObject("currency");
            // "total" and the currency "symbol" are passed as strings to DataUtil.formatPrice.
            txvPrice.setText(DataUtil.formatPrice(priceObj.getString("total"), currencyObj.getString("symbol")));

            JSONObject fromObj = obj.getJSONObject("from_loc");
            JSONObject toObj = obj.getJSONObject("to_loc");

            txvFrom.setText(fromObj.getString("address"));
            txvTo.setText(toObj.getString("address"));
            // "distance" is read as a string and handed to DataUtil.getKmFromM, which gives the km
            // text.
            txvDistance.setText(DataUtil.getKmFromM(obj.getString("distance"), context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rowView;
    }
}
