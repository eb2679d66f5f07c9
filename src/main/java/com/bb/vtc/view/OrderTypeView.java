/*
 * Shows whether the order is immediate or reserved for a pick time, and keeps that choice in three
 * fields. reloadData reads order_type and pick_time from the order saved in BundleService, and
 * displayOrderType renders the choice. initDefault and each tap reload the data first; a tap also
 * passes the current values to the control panel handler's onShowOrderTypeOptions. Callers read
 * the choice back through the getters.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;

import java.util.Date;

import org.json.JSONObject;

public class OrderTypeView extends MapOverlayView {

	IControlPanelHandler controlPanelHandler;

	TextView txvPickTime;

	/**
	 * The current choice. It is set by displayOrderType, reloadData and reset, and read by the
	 * getters and the click handler.
	 */
	boolean isReserved;
	Date reservedTime;
	boolean isDepartureTime;

	public Date getReservedTime() {
		return reservedTime;
	}

	public boolean isReserved() {
		return isReserved;
	}

	public boolean isDepartureTime() {
		return isDepartureTime;
	}

	@SuppressLint("NewApi")
	public OrderTypeView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public OrderTypeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OrderTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderTypeView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_order_type;
	}

	public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
		this.controlPanelHandler = controlPanelHandler;
	}

	public void displayOrderType(boolean isReserved, Date reservedTime, boolean isDepartureTime) {
		this.isReserved = isReserved;
		this.reservedTime = reservedTime;
		this.isDepartureTime = isDepartureTime;
		// A reserved order shows its pick time using the format_date_time resource; any other
		// order shows the immediate label.
		if (isReserved) {
			String pickTime = DateUtil.formatDate(reservedTime, getContext()
					.getString(R.string.format_date_time));

			txvPickTime.setText(pickTime);
		} else {
			txvPickTime.setText(context.getString(R.string.immediate));
		}
	}

	public void initDefault() {
		reloadData();
		displayOrderType(isReserved, reservedTime, isDepartureTime);
	}

	/**
	 * Sets the choice back to immediate with no time, but leaves isDepartureTime unchanged.
	 */
	public void reset() {
		isReserved = false;
		reservedTime = null;

		displayOrderType(isReserved, reservedTime, isDepartureTime);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// In the layout editor the lookups and the listener are skipped, so txvPickTime stays null
		// there.
		if (!isInEditMode()) {

			txvPickTime = findViewById(R.id.txv_pick_time);

			View thisView = findViewById(R.id.view_order_type_main);
			thisView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The data is reloaded before it is handed over, so the options screen starts
					// from the stored order rather than from what was last shown.
					reloadData();
					controlPanelHandler.onShowOrderTypeOptions(isReserved, reservedTime, isDepartureTime);
				}
			});
		}
	}

	private void reloadData() {
		JSONObject order = new BundleService(getContext()).loadOrder();

		String orderType = JSONUtil.getString(order, "order_type");
		// Only the string "1" marks a reserved order; every other value counts as immediate.
		isReserved = "1".equals(orderType);

		// reservedTime is overwritten only when a non-empty pick_time is found, parsed as
		// "yyyy-MM-dd HH:mm:ss"; otherwise the previous value stays. isDepartureTime is never
		// touched here.
		if (isReserved) {
			String pickTimeStr = JSONUtil.getString(order, "pick_time");
			if (!StringUtil.isNullOrEmpty(pickTimeStr))
				reservedTime = DateUtil.parseDate(pickTimeStr,
						"yyyy-MM-dd HH:mm:ss");
		}
	}
}
