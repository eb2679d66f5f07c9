/*
 * ArrayAdapter that lists brand JSON objects by their "name" field in the row_string layout, one
 * text view per row.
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

import java.util.List;

import org.json.JSONObject;

public class BrandAdapter extends ArrayAdapter<JSONObject> {
    private final Context context;
    /**
     * Overwritten by every getView call, so it refers only to the row bound most recently.
     */
    private TextView txvName;

    public BrandAdapter(Context context, List<JSONObject> dataList) {
        super(context, R.layout.row_string, dataList);
        this.context = context;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_string, parent, false);
        }

        JSONObject data = getItem(position);
        // Looked up on every bind because no view holder is kept, and a recycled row may come from
        // any position.
        txvName = rowView.findViewById(R.id.txv_name);
        txvName.setText(JSONUtil.getString(data, "name"));

        return rowView;
    }
}
