/*
 * Shows a map overlay that asks the user to confirm a route and, on a tap, fetches the driving
 * distance between two points and shows it with next and cancel icons. show() puts the overlay
 * back to its prompt and sets click listeners that capture the given endpoints. Tapping the text
 * starts a GoogleMapService request, and its callback replaces the prompt with a kilometre figure
 * and sets disableClick so that later taps do nothing until reset(). reset() hides everything and
 * clears both flags, and confirm() marks the location as confirmed and shows the icons. show(),
 * reset() and confirm() use child views that onFinishInflate looks up, so inflation must come
 * first.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bb.corelib.map.GoogleMapService;
import com.bb.corelib.map.IGoogleMapServiceHandler;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IUserMapHandler;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.DataUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONObject;

public class ConfirmLocationView extends MapOverlayView
{
	TextView txvText;
	ImageView imvNext;
	ImageView imvCancel;
	ProgressBar prbDistance;
	
	IUserMapHandler userMapHandler;
	
	/**
	 * Set only by confirm() and cleared only by reset(); callers read it through
	 * isLocationConfirmed().
	 */
	boolean locationConfirmed = false;
	
	/**
	 * Becomes true once a distance has loaded, so a second tap on the text starts no new request;
	 * only reset() sets it back to false.
	 */
	boolean disableClick = false;
	
	public ConfirmLocationView(Context context)
	{
		super(context);
	}

	public ConfirmLocationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ConfirmLocationView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("NewApi")
	public ConfirmLocationView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.view_confirm_location;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// In the layout editor the child lookups are skipped, so every child field stays null
		// there.
		if (isInEditMode())
		{
			return;
		}
		txvText = findViewById(R.id.txv_text);
		imvNext = findViewById(R.id.imv_next);
		imvCancel = findViewById(R.id.imv_cancel);
		prbDistance = findViewById(R.id.prb_distance);
	}
	
	/**
	 * Each call replaces all three click listeners, so a tap always uses the endpoints from the
	 * most recent call.
	 */
	public void show(final LatLng fromLocation, final LatLng toLocation)
	{
		setVisibility(View.VISIBLE);
		txvText.setText(getContext().getString(R.string.confirm_location));
		imvNext.setVisibility(View.INVISIBLE);
		imvCancel.setVisibility(View.INVISIBLE);
		prbDistance.setVisibility(View.INVISIBLE);
		imvNext.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
			}
		});
		imvCancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Cancel hides the whole overlay through reset, not just the distance.
				reset(false);
			}
		});
		txvText.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (disableClick)
					return;
				// The spinner stays up while the request is outstanding, and cancel is hidden so
				// it can't be pressed mid-request.
				prbDistance.setVisibility(View.VISIBLE);
				imvCancel.setVisibility(View.INVISIBLE);
				Configuration configuration = Configuration.getInstance(getContext());
				GoogleMapService mapService = new GoogleMapService(getContext(), configuration.getGoogleMapApiKey());
				mapService.getPolyline(fromLocation, toLocation, GoogleMapService.TRAVEL_MODE_DRIVING, new IGoogleMapServiceHandler()
				{
					
					@Override
					public void handleSearchPlace(JSONObject place, Error error) {}
					
					@Override
					public void handleSearchAddress(List<JSONObject> addresses,
							Error error) {}
					
					@Override
					public void handleGetPolyline(List<LatLng> listPoint,
							JSONObject distance, JSONObject duration, Error error) {					
						// The spinner is hidden on success and on error alike. On error the prompt
						// text stays and disableClick stays false, so tapping again retries.
						prbDistance.setVisibility(View.INVISIBLE);
						if (error == null)
						{
							// The distance object's "value" is read as a long and passed as a
							// string: for example, 12500 becomes "12500" for DataUtil.getKmFromM,
							// together with the inherited context field.
							long distanceValue = JSONUtil.getLong(distance, "value");
							txvText.setText(DataUtil.getKmFromM(String.valueOf(distanceValue), context));		
							imvNext.setVisibility(View.VISIBLE);
							imvCancel.setVisibility(View.VISIBLE);
							disableClick = true;
						}
					}
					
					@Override
					public void handleGetAddress(String address, Error error)
					{
					}
				});
			}
		});
	}
	
	/**
	 * Puts the overlay back to its hidden starting state and clears both flags; calling it again
	 * changes nothing further.
	 */
	public void reset(boolean keepRoute)
	{
		disableClick = false;
		locationConfirmed = false;
		setVisibility(View.INVISIBLE);
		txvText.setText(getContext().getString(R.string.confirm_location));
		imvNext.setVisibility(View.INVISIBLE);
		imvCancel.setVisibility(View.INVISIBLE); 
		prbDistance.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Leaves the text and disableClick unchanged, so the overlay shows whatever text it already
	 * had.
	 */
	public void confirm()
	{
		locationConfirmed = true;
		setVisibility(View.VISIBLE);
		imvNext.setVisibility(View.VISIBLE);
		imvCancel.setVisibility(View.VISIBLE);
	}
	
	public boolean isLocationConfirmed()
	{
		return locationConfirmed;
	}
	
	public void setUserMapHandler(IUserMapHandler userMapHandler)
	{
		this.userMapHandler = userMapHandler;
	}
}
