/*
 * Lists notices as rows giving a subject, the create time converted to the app's date format and,
 * where the layout has that view, the sender. Recycled rows are rebound in place. Each call looks
 * up the views again and stores them in shared fields that only describe the row bound last.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.util.DataUtil;

import java.util.List;

import org.json.JSONObject;

public class NoticeAdapter extends ArrayAdapter<JSONObject> {

    Context context;

    public NoticeAdapter(Context context,
            List<JSONObject> objects,
            ListView parent) {
        super(context, R.layout.row_notice, objects);
        this.context = context;
    }

    /**
     * Shared by all rows and reassigned on each getView call, so they never describe more than one
     * row at a time.
     */
    private TextView txvCreateTime, txvSubject, txvFromAddress;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_notice, parent, false);
        }

        txvCreateTime = rowView.findViewById(R.id.txv_create_time);
        txvSubject = rowView.findViewById(R.id.txv_subject);
        txvFromAddress = rowView.findViewById(R.id.txv_from_address);

        JSONObject obj = getItem(position);
        // The sender view is optional in the layout. When it is present, sender_name is placed
        // into the from_ string resource as its format argument.
        if (txvFromAddress != null) {
            txvFromAddress.setText(getContext().getResources().getString(R.string.from_, JSONUtil.getString(obj, "sender_name")));
        }
        txvSubject.setText(JSONUtil.getString(obj, "subject"));
        // create_time is read as text and converted to the app's display format with this
        // adapter's context.
        txvCreateTime.setText(DataUtil.convertBackendDateTimeToAppDateTime(JSONUtil.getString(obj, "create_time"), context));
        return rowView;
    }
}
