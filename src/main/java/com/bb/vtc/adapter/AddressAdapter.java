/*
 * ArrayAdapter over JSON address objects. Each row is row_address showing only the item's "name"
 * field. A recycled view is reused and only its text is rewritten, so each bind must set every
 * field it shows.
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

public class AddressAdapter extends ArrayAdapter<JSONObject> {
    /**
     * Protected so the subclass can inflate its own row layout with the same context.
     */
    protected Context context;

    public AddressAdapter(Context context, List<JSONObject> dataList) {
        super(context, R.layout.row_address, dataList);
        this.context = context;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // Inflates only when the list offers no recycled row.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_address, parent, false);
        }

        final JSONObject data = getItem(position);

        // Name
        TextView txvName = rowView.findViewById(R.id.txv_name);
        txvName.setText(JSONUtil.getString(data, "name"));

        return rowView;
    }
}
