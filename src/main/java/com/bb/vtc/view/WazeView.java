/*
 * Overlay with a single icon and label that, when tapped, asks the driver action handler to
 * navigate to a stored location. setFrom and setTo both record that location and switch the icon
 * and label between the from and to variants. Both use the views bound in onFinishInflate, so they
 * must be called after inflation.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.vtc.R;
import com.bb.vtc.handler.IDriverActionHandler;
import com.google.android.gms.maps.model.LatLng;

public class WazeView extends MapOverlayView {
	TextView txvWaze;
	ImageView imvWaze;
	/**
	 * Target passed to wazeToLocation; it is null until setFrom or setTo runs, and the last call
	 * wins.
	 */
	LatLng location;
	IDriverActionHandler driverActionHandler;
	
	public WazeView(Context context) {
		super(context);
	}

	public WazeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WazeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public WazeView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_waze;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		if (!isInEditMode()) {
			txvWaze = findViewById(R.id.txv_waze);
			imvWaze = findViewById(R.id.imv_waze);
			imvWaze.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no handler set the tap is ignored; otherwise the handler receives
					// whatever location was stored last, which may still be null.
					if (driverActionHandler != null) {
						driverActionHandler.wazeToLocation(location);
					}
				}
			});			
		}
	}
	
	public void setFrom(LatLng location) {
		this.location = location;
		imvWaze.setBackgroundResource(R.mipmap.waze_from);
		txvWaze.setText(context.getResources().getString(R.string.waze_from));
	}
	
	public void setTo(LatLng location) {
		this.location = location;
		imvWaze.setBackgroundResource(R.mipmap.waze_to);
		txvWaze.setText(context.getResources().getString(R.string.waze_to));
	}
	
	public void setDriverActionHandler(IDriverActionHandler driverActionHandler) {
		this.driverActionHandler = driverActionHandler;
	}
}
