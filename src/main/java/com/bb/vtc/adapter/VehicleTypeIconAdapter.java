/*
 * Shows a list of vehicle type icons, one image per string item. Each item is URL-decoded as
 * UTF-8, and the result is handed to the shared Universal Image Loader for display.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class VehicleTypeIconAdapter extends ArrayAdapter<String> {
	private final Context context;

	public VehicleTypeIconAdapter(Context context, List<String> dataList) {
		super(context, R.layout.row_vehicle_type_icon, dataList);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_vehicle_type_icon, parent, false);
		}

		// The URL starts as StringUtil.emptyValue, so the loader still receives a defined value if
		// decoding does not run.
		String iconUrl = StringUtil.emptyValue;
		
		try {
			// Decoding turns escapes such as %2F into "/" and "+" into a space. Java always
			// supports UTF-8, so the catch is not expected to run.
			iconUrl = URLDecoder.decode(getItem(position), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		ImageView imvVehicleTypeIcon = rowView.findViewById(R.id.imv_vehicle_type_icon);

		ImageLoader.getInstance().displayImage(iconUrl, imvVehicleTypeIcon);

		return rowView;
	}
}
