/*
 * Lists JSON objects as plain text rows, showing each object's "name" value in the row_string
 * layout. Rows are inflated only when the list supplies no view to reuse.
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

public class ModelAdapter extends ArrayAdapter<JSONObject> {

    private final Context context;
    /**
     * Overwritten on every getView call, so it only points at the text view of the row bound last.
     */
    private TextView txvName;

    public ModelAdapter(Context context, List<JSONObject> objects) {
        super(context, R.layout.row_string, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        int resId = R.layout.row_string;
        // A recycled row already has the row_string layout, so only its text is replaced.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resId, parent, false);
        }

        JSONObject obj = getItem(position);

        txvName = rowView.findViewById(R.id.txv_name);
        String model = JSONUtil.getString(obj, "name");
        txvName.setText(model);

        return rowView;
    }
}
