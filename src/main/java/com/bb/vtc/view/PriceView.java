/*
 * Shows a trip's price, distance and duration. Each value is formatted by DataUtil with the
 * currency, distance or time unit stored in BundleService. displayData updates only the values
 * passed as non-empty, so a field given null or "" keeps its previous text. initDefault shows zero
 * for all three.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.DataUtil;

public class PriceView extends MapOverlayView {

	IControlPanelHandler controlPanelHandler;

	TextView txvPrice, txvDistance, txvDuration;

	@SuppressLint("NewApi")
	public PriceView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public PriceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PriceView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_price;
	}

	public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
		this.controlPanelHandler = controlPanelHandler;
	}

	public void displayData(String price, String distance, String duration) {
		// A new BundleService is created on each call, and a unit is read only for a field that
		// will be updated.
		BundleService bundleService = new BundleService(context);

		if (!StringUtil.isNullOrEmpty(price)) {
			String unit = bundleService.loadCurrencySymbol();
			txvPrice.setText(DataUtil.formatPrice(price, unit));
		}
		if (!StringUtil.isNullOrEmpty(distance)) {
			String unit = bundleService.loadDistanceUnit();
			txvDistance.setText(DataUtil.formatDistance(distance, unit));
		}
		if (!StringUtil.isNullOrEmpty(duration)) {
			String unit = bundleService.loadTimeUnit();
			txvDuration.setText(DataUtil.formatDuration(duration, unit));
		}
	}

	public void initDefault() {
		// The zeros are passed as strings so each one goes through the same formatting with its
		// unit, for example "0" with the stored currency symbol.
		displayData("0", "0", "0");
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		txvPrice = findViewById(R.id.txv_price);
		txvDistance = findViewById(R.id.txv_distance);
		txvDuration = findViewById(R.id.txv_duration);
	}
}
