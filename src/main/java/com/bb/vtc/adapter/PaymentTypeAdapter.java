/*
 * Lists payment types by name, with an icon when the row layout has an icon view. The icon's
 * "icon_path" is turned into a full address through Configuration.getPageUrl and handed to the
 * shared ImageLoader, which fills the view. Rows are reused when the list supplies one.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.util.Configuration;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class PaymentTypeAdapter extends ArrayAdapter<JSONObject> {

    Context context;

    public PaymentTypeAdapter(Context context,
                              List<JSONObject> objects) {
        super(context, R.layout.row_payment_type, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_payment_type, parent, false);
        }

        JSONObject data = getItem(position);

        ImageView imvIcon = rowView.findViewById(R.id.imv_icon);
        // The icon view is optional in the layout. When present, the path is resolved with
        // getPageUrl's second argument set to false, unlike the profile photo in the menu.
        if(imvIcon != null) {
            String iconPath = JSONUtil.getString(data, "icon_path");

            Configuration config = Configuration.getInstance(context);
            iconPath = config.getPageUrl(iconPath, false);

            // ImageLoader fills the view from the resolved address, and each rebind issues a new
            // request for the recycled view.
            ImageLoader.getInstance().displayImage(iconPath, imvIcon);
        }

        TextView txvName = rowView.findViewById(R.id.txv_name);
        // The name text view has no null check, so every layout used here must contain txv_name.
        txvName.setText(JSONUtil.getString(data, "name"));

        return rowView;
    }
}
