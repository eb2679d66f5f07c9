/*
 * ArrayAdapter that shows each String item as the text of txv_name in a row_fee row.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bb.vtc.R;

import java.util.List;

public class FeeAdapter extends ArrayAdapter<String> {
    private final Context context;

    public FeeAdapter(Context context, List<String> dataList) {
        super(context, R.layout.row_fee, dataList);
        this.context = context;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // A recycled row is reused, and its text is always replaced with the current item.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_fee, parent, false);
        }

        String data = getItem(position);
        TextView txvName = rowView.findViewById(R.id.txv_name);
        txvName.setText(data);

        return rowView;
    }
}
