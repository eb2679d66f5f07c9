/*
 * Lists vehicle types, each row showing a name, a seat-range text and an icon. When the
 * configuration enables it, a row also shows the driving time in minutes to the closest driver of
 * that type. getView binds each row through a ViewHolder cached in the view tag, looks up the icon
 * URL that BundleService stored for the type id, and loads it with Picasso. updateClosestTime
 * chains two asynchronous calls: NetworkService.loadClosestDriver from the current location, then
 * a GoogleMapService driving route from that location to the driver, whose duration fills the row.
 * The holder's type id and busy flag keep stale replies off recycled rows and stop requests from
 * overlapping.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.map.GoogleMapService;
import com.bb.corelib.map.IGoogleMapServiceHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.DataUtil;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VehicleTypeAdapter extends ArrayAdapter<JSONObject> {

	Context context;
	/**
	 * This is the origin for closest-driver lookups. It is read when each request starts and again
	 * when its reply arrives, so setLocation affects both later rows and replies still pending.
	 */
	JSONObject location;
    NetworkService service;
    /**
     * getView sets this from the row being bound just before updateClosestTime reads it, which
     * tells that call which type to query.
     */
    String vehicleTypeId;
    Map<String, Boolean> alreadyDisplayImage = new HashMap<String, Boolean>();
    String timeUnit;
    boolean isBusy = false;

	public VehicleTypeAdapter(Context context, List<JSONObject> dataList, JSONObject location) {
		super(context, R.layout.row_vehicle_type, dataList);
		this.context = context;
		this.location = location;
        service = new NetworkService(context);

        timeUnit = new BundleService(context).loadTimeUnit();
        isBusy = false;
	}
	
	public void setLocation(JSONObject location){
		this.location = location;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// A new view is inflated and its child views are cached in a new holder stored as the tag;
		// a reused view takes the holder from its tag, so findViewById runs only once per row
		// view.
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_vehicle_type, parent, false);
			holder = new ViewHolder();
			holder.txvName = convertView.findViewById(R.id.txv_name);
			holder.txvDesc = convertView.findViewById(R.id.txv_desc);
			holder.imvIcon = convertView.findViewById(R.id.imv_icon);
			holder.txvTime = convertView.findViewById(R.id.txv_time);
			holder.prbLoading = convertView.findViewById(R.id.prb_loading);
			holder.viewTime = convertView.findViewById(R.id.view_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// reuse views
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_vehicle_type, parent, false);
		}

		JSONObject vehicleType = getItem(position);


        holder.txvName.setText(JSONUtil.getString(vehicleType, "name"));

		String maxSeatsStr = JSONUtil.getString(vehicleType, "max_seats");
		// A missing or empty seat value counts as 0; a non-numeric value makes parseInt throw
		// NumberFormatException.
		int maxSeats = 0;
		if (!StringUtil.isNullOrEmpty(maxSeatsStr)){
			maxSeats = Integer.parseInt(maxSeatsStr);
		}

		String minSeatsStr = JSONUtil.getString(vehicleType, "min_seats");
		int minSeats = 0;
		if (!StringUtil.isNullOrEmpty(minSeatsStr)){
			minSeats = Integer.parseInt(minSeatsStr);
		}

		String description = String.format("%d - %d %s", minSeats, maxSeats, context.getString(R.string.seats));

		// Equal bounds collapse the range: min 4 and max 4 give "4" plus the seats string, while
		// min 2 and max 7 give "2 - 7" plus the seats string.
		if (minSeats == maxSeats){
			description = String.format("%d %s", minSeats, context.getString(R.string.seats));
		}

		holder.txvDesc.setText(description);

		vehicleTypeId = JSONUtil.getString(vehicleType, "id");
        // The icon URL is read from what BundleService stored for this type id under
        // "select_icon_url", not from the row's JSON.
        String vehicleTypeIconUrl = new BundleService(context).loadVehicleTypeIconUrl(vehicleTypeId, "select_icon_url");

		final String vehicleTypeId = JSONUtil.getString(vehicleType, "id");
		// Recording the id on the holder lets the route callback check that the recycled view
		// still shows the requested type before it writes the time.
		holder.vehicleTypeId = vehicleTypeId;
		Boolean b = alreadyDisplayImage.get(vehicleTypeId);

        // Picasso shows the loading placeholder until the image arrives. A new into() call on the
        // same ImageView supersedes the earlier request made for a recycled row.
        Picasso.with(context) //
                .load(vehicleTypeIconUrl) //
                .placeholder(R.mipmap.loading) //
                .into(holder.imvIcon);

            alreadyDisplayImage.put(vehicleTypeId, new Boolean(true));



		if (Configuration.getInstance(context).enableClosestVehicleType()){
			updateClosestTime(holder);
		}else{
			holder.viewTime.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches one row's views, the type id that row currently shows, and whether a closest-time
	 * request is in flight for it.
	 */
	static class ViewHolder {
		TextView txvName;
		TextView txvDesc;
		ImageView imvIcon;
		TextView txvTime;
		ProgressBar prbLoading;
		View viewTime;
		String vehicleTypeId;
		boolean isBusy = false;
	}

	public void updateClosestTime(final ViewHolder holder){
		// A holder that already has a request running is skipped, so rebinding a row quickly does
		// not stack requests. Each reply path below clears isBusy again.
		if (!holder.isBusy){
			holder.isBusy = true;
			// The type id is captured at request time so it can be compared with the holder's id
			// when the route reply arrives.
			final String requestedTypeId = vehicleTypeId;
			holder.prbLoading.setVisibility(View.VISIBLE);

			service.loadClosestDriver(location, vehicleTypeId, new IServiceResultHandler() {
				@Override
				public void onReceiveResult(ServiceResult serviceResult) {
					holder.prbLoading.setVisibility(View.GONE);
					if (!serviceResult.containsError()){
						JSONObject vehicle = (JSONObject) serviceResult.getData();

						// When no driver is found, the spinner is already hidden and the time text
						// is left as it was.
						if (vehicle == null || vehicle.length() == 0){
							holder.isBusy = false;
						}
						else{
							LatLng fromLoc = DataUtil.getLocation(location, "lat", "lng");
							LatLng toLoc = DataUtil.getLocation(vehicle, "current_lat", "current_lng");

							GoogleMapService service = new GoogleMapService(context, Configuration.getInstance(context).getGoogleMapApiKey());
							service.getPolyline(fromLoc, toLoc, GoogleMapService.TRAVEL_MODE_DRIVING, new IGoogleMapServiceHandler() {
								@Override
								public void handleSearchAddress(List<JSONObject> addresses, Error error) {}
								@Override
								public void handleGetPolyline(List<LatLng> path, JSONObject distance, JSONObject duration, Error error) {
									// This null-safe comparison is true only when the holder still
									// shows the requested type, including the case where both ids
									// are null.
									boolean sameType = requestedTypeId == null ? holder.vehicleTypeId == null : requestedTypeId.equals(holder.vehicleTypeId);
									if (sameType && error == null) {
										long timeInSeconds = JSONUtil.getLong(duration, "value");
										// The route duration in seconds is truncated to whole
										// minutes: 150 seconds shows "2", and 59 seconds shows
										// "0".
										long time = timeInSeconds / 60;
										holder.txvTime.setText(String.valueOf(time));
									} else if (sameType) {
										// A routing error on a row that still matches shows "--"
										// instead of a number.
										holder.txvTime.setText("--");
									}
									holder.isBusy = false;
								}
								@Override
								public void handleSearchPlace(JSONObject place, Error error) {}
								@Override
								public void handleGetAddress(String address, Error error) {}
							});
						}

					} else {
						holder.isBusy = false;
					}
				}
			});
		}
	}
}
