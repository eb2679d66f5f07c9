/*
 * Builds list rows for vehicle JSON objects, choosing a dialog layout or a normal layout from the
 * inDialog flag given at construction. Each getView call inflates or reuses a row, then fills the
 * brand, model, plate and type texts. It shows a "default" label when is_default is "1". It also
 * asks the shared Universal Image Loader instance to fetch the vehicle's front image from the
 * configured root URL.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.util.Configuration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

import org.json.JSONObject;

public class VehicleAdapter extends ArrayAdapter<JSONObject> {
	private final Context context;
	private ListView listView;
	/**
	 * This flag is fixed at construction and picks the layout in getView, so any row passed back
	 * for reuse was inflated from that same layout.
	 */
	private boolean inDialog = false;
	/**
	 * These view fields are overwritten on each getView call, so they only hold the views of the
	 * row bound most recently.
	 */
	private TextView txvVehicleBrand;
	private TextView txvDriverName;
	private TextView txvVehicleBrandModel;
	private TextView txvVehiclePlateNumber;
	private TextView txvVehicleType;
	private ImageView imvVehicle;

	public VehicleAdapter(Context context, List<JSONObject> dataList, ListView listView, boolean inDialog) {
		super(context, R.layout.row_vehicle_dialog, dataList);
		this.context = context;
		this.listView = listView;
		this.inDialog = inDialog;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		int layoutId = inDialog ? R.layout.row_vehicle_dialog : R.layout.row_vehicle;
		
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(layoutId, parent, false);
		}

		JSONObject vehicle = getItem(position);



		txvVehicleBrand = rowView.findViewById(R.id.txv_vehicle_brand);
		txvDriverName = rowView.findViewById(R.id.txv_driver_name);
		txvVehicleBrandModel = rowView.findViewById(R.id.txv_vehicle_brand_model);
		txvVehiclePlateNumber = rowView.findViewById(R.id.txv_vehicle_plate_number);
		txvVehicleType = rowView.findViewById(R.id.txv_vehicle_type);
		imvVehicle = rowView.findViewById(R.id.imv_vehicle);

		String isDefault = JSONUtil.getString(vehicle, "is_default");
		// Only the exact string "1" counts as default; any other value, or null, hides the label.
		boolean isDefaultVal = "1".equals(isDefault);
		if (isDefaultVal){
			txvDriverName.setText(context.getString(R.string._default));
			txvDriverName.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE, not GONE, keeps the label's space. Setting visibility in both branches
			// clears any state left on a reused row.
			txvDriverName.setVisibility(View.INVISIBLE);
		}


		txvVehicleBrand.setText(JSONUtil.getString(vehicle, "brand_name"));
		txvVehicleBrandModel.setText(JSONUtil.getString(vehicle, "model_name"));
		txvVehiclePlateNumber.setText(JSONUtil.getString(vehicle, "plate_number"));
		txvVehicleType.setText(JSONUtil.getString(vehicle, "vehicle_type_name"));

		// The loader is asked to decode the image at a target size of 180 by 180 pixels.
		ImageSize imageVehicleSize = new ImageSize(180, 180);
		String vehicleImageURL = JSONUtil.getString(vehicle, "front_image_url");
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The image URL is the configured root, then a slash, then front_image_url; for example,
		// root "R" and path "img/a.jpg" give "R/img/a.jpg".
		imageLoader.displayImage(Configuration.getInstance(context).getRootUrl() + "/" + vehicleImageURL, imvVehicle, imageVehicleSize);


		return rowView;
	}
}
