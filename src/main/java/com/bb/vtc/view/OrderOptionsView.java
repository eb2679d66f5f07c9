/*
 * A tappable overlay row that forwards a tap on its lay_order_options area to the control panel
 * handler's onShowOrderOptions. The handler must be set with setControlPanelHandler before the
 * first tap.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;

public class OrderOptionsView extends MapOverlayView {

	IControlPanelHandler controlPanelHandler;

	@SuppressLint("NewApi")
	public OrderOptionsView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public OrderOptionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OrderOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderOptionsView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_order_options;
	}

	public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
		this.controlPanelHandler = controlPanelHandler;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		View thisView = findViewById(R.id.lay_order_options);
		// The listener reads controlPanelHandler at click time, not when it is attached, so a
		// handler set or replaced after inflation still takes effect.
		thisView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controlPanelHandler.onShowOrderOptions();
			}
		});
	}
}
