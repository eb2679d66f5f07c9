/*
 * Lists candidate drivers for a target location. Each row shows the driver's first name, photo,
 * rating, vehicle brand, plate number, a request button and the estimated driving time. Per-row
 * views are cached in a ViewHolder stored as the row's tag. assignedDriverId is shared by all rows
 * and holds the driver for whom handler.assign last returned true. Every bind compares the row's
 * driver with it to draw the button. Travel time comes from an asynchronous GoogleMapService route
 * request. The time view is tagged with the driver id so a late answer is dropped once the row
 * shows another driver.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bb.corelib.map.GoogleMapService;
import com.bb.corelib.map.IGoogleMapServiceHandler;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.ICandidateDriverHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.DataUtil;
import com.google.android.gms.maps.model.LatLng;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONObject;

public class CandidateDriverAdapter extends ArrayAdapter<JSONObject> {
    Context context;
    /**
     * Asked to assign a driver when a request button is tapped. Its boolean result decides whether
     * the choice is recorded.
     */
    ICandidateDriverHandler handler;
    /**
     * End point of every route request. The start point is each driver's current position.
     */
    LatLng location;
    /**
     * Null until a first assign succeeds; while null, every row shows the enabled request state.
     */
    String assignedDriverId;

    public CandidateDriverAdapter(Context context, List<JSONObject> objects, LatLng location, ICandidateDriverHandler handler) {
        super(context, R.layout.row_candidate_driver, objects);
        this.context = context;
        this.handler = handler;
        this.location = location;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        final ViewHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_candidate_driver, parent, false);

            // Built once per inflated row and stored as its tag, so the recycled branch below can
            // read it back instead of repeating findViewById.
            holder = new ViewHolder();
            holder.txvName = rowView.findViewById(R.id.txv_name);
            holder.txvVehicleName = rowView.findViewById(R.id.txv_vehicle_name);
            holder.txvPlateNumber = rowView.findViewById(R.id.txv_plate_number);
            holder.txvTime = rowView.findViewById(R.id.txv_time);
            holder.imvPhoto = rowView.findViewById(R.id.imv_logo);
            holder.srbRating = rowView.findViewById(R.id.srb_rating);
            holder.btnRequest = rowView.findViewById(R.id.btn_request);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        final JSONObject data = getItem(position);
        // Driver fields sit under "info" and vehicle fields under "vehicle" in each item.
        final JSONObject driver = JSONUtil.getJSONObject(data, "info");
        final String driverId = JSONUtil.getString(driver, "id");
        holder.txvName.setText(JSONUtil.getString(driver, "first_name"));

        String photoUrl = JSONUtil.getString(driver, "photo_url");
        // With no photo_url nothing is loaded and the image view shows the placeholder.
        if (StringUtil.isNullOrEmpty(photoUrl)) {
            // A pending Picasso load started for this view's previous driver is cancelled so it
            // cannot replace the placeholder set next.
            Picasso.with(context).cancelRequest(holder.imvPhoto);
            holder.imvPhoto.setImageResource(R.mipmap.user);
        } else {
            Configuration conf = Configuration.getInstance(context);
            // The stored photo_url goes through Configuration.getPageUrl before loading. The
            // placeholder shows until the image arrives.
            photoUrl = conf.getPageUrl(photoUrl, false);
            Picasso.with(context).load(photoUrl).placeholder(R.mipmap.user).into(holder.imvPhoto);
        }

        String rating = JSONUtil.getString(driver, "rating");
        // A missing or empty rating, or exactly "0", shows 5 stars. "4.5" shows 4.5. Text that is
        // not a number makes Float.parseFloat throw NumberFormatException.
        if (StringUtil.isNullOrEmpty(rating) || rating.equals("0")) {
            holder.srbRating.setRating(5);
        } else {
            holder.srbRating.setRating(Float.parseFloat(rating));
        }

        JSONObject vehicle = JSONUtil.getJSONObject(data, "vehicle");
        holder.txvVehicleName.setText(JSONUtil.getString(vehicle, "brand_name"));
        holder.txvPlateNumber.setText(JSONUtil.getString(vehicle, "plate_number"));

        // The button state is recomputed on every bind so a recycled row never keeps another
        // driver's state. A null assignedDriverId gives false here.
        boolean requested = driverId.equals(assignedDriverId);
        changeButtonToRequested(holder, requested);

        final ViewHolder boundHolder = holder;
        holder.btnRequest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The choice is recorded and the button changes only if assign returns true.
                // Other rows change only when they are next bound.
                String vehicleTypeId = JSONUtil.getString(JSONUtil.getJSONObject(data, "vehicle"), "vehicle_type_id");
                boolean requested = handler.assign(driverId, vehicleTypeId);
                if (requested) {
                    assignedDriverId = driverId;
                    changeButtonToRequested(boundHolder, true);
                }
            }
        });

        // Every bind starts a new route request from the driver's current position to location.
        // The result is written into boundHolder when it arrives, unless the row has since been
        // bound to another driver.
        holder.txvTime.setTag(driverId);
        final LatLng currentLoc = DataUtil.getLocation(driver, "current_lat", "current_lng");
        // The unit text is read once per bind and appended to the minutes shown below.
        String unitTime = (new BundleService(context)).loadTimeUnit();
        final GoogleMapService googleMapService = new GoogleMapService(context, Configuration.getInstance(context).getGoogleMapApiKey());
        googleMapService.getPolyline(currentLoc, location, GoogleMapService.TRAVEL_MODE_DRIVING, new IGoogleMapServiceHandler() {
            @Override
            public void handleGetAddress(String address, Error error) {

            }

            @Override
            public void handleGetPolyline(List<LatLng> polyLine, JSONObject distance, JSONObject duration, Error error) {
                if (!driverId.equals(boundHolder.txvTime.getTag())) {
                    return;
                }
                if (error == null) {
                    // The route duration arrives in seconds, and integer division truncates. For
                    // example, 754 s gives 754 / 60 = 12, shown as "12" followed by the stored
                    // unit.
                    long seconds = JSONUtil.getLong(duration, "value");
                    long minutes = seconds / 60;
                    boundHolder.txvTime.setText(minutes + " " + unitTime);
                } else {
                    // On any route error the minutes are replaced by "?".
                    boundHolder.txvTime.setText("? " + unitTime);
                }
            }

            @Override
            public void handleSearchPlace(JSONObject jsonObject, Error error) {

            }

            @Override
            public void handleSearchAddress(List<JSONObject> jsonObjects, Error error) {

            }
        });

        return rowView;
    }

    /**
     * requested true gives R.string.requested on gray and a disabled button. false gives
     * R.string.request on the primary color and an enabled button.
     */
    private void changeButtonToRequested(ViewHolder holder, boolean requested) {
        int resId = R.string.request;
        if (requested) {
            resId = R.string.requested;
        }
        String requestStr = context.getString(resId);

        int colorResId = R.color.primary;
        if (requested) {
            colorResId = R.color.gray;
        }
        int color = context.getResources().getColor(colorResId);

        holder.btnRequest.setText(requestStr);
        holder.btnRequest.setBackgroundColor(color);
        holder.btnRequest.setEnabled(!requested);
    }

    /**
     * Holds one row's views, found once at inflation and reused on each rebind of that row.
     */
    static class ViewHolder {
        TextView txvName;
        TextView txvVehicleName;
        TextView txvPlateNumber;
        TextView txvTime;
        CircleImageView imvPhoto;
        SimpleRatingBar srbRating;
        Button btnRequest;
    }
}
