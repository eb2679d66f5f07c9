/*
 * A control panel variant that uses the return-panel layout and passes a driver's JSON on to the
 * viewReturnDriver view it inherits from ControlPanelView.
 */
package com.bb.vtc.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bb.vtc.R;

import org.json.JSONObject;

public class ReturnControlPanelView extends ControlPanelView {

	public ReturnControlPanelView(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public ReturnControlPanelView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReturnControlPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReturnControlPanelView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_return_control_panel;
	}

	/**
	 * Delegates to the inherited viewReturnDriver field, which must be non-null when this is
	 * called.
	 */
	public void displayDriver(JSONObject driver) {
		viewReturnDriver.displayData(driver);
	}
}
