/*
 * Overlay that shows a request status message with an optional cancel area, built from views
 * looked up after inflation. onFinishInflate binds the layouts, message text and cancel icon, so
 * showMessage and show(boolean, boolean) only work once inflation has run outside edit mode.
 * showMessage also makes the whole overlay visible, whereas show(boolean, boolean) only toggles
 * the inner request and cancel layouts and show(boolean) toggles the overlay itself.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bb.vtc.R;
import com.bb.vtc.model.Order;

public class WaitingView extends MapOverlayView {
	
	RelativeLayout layRequest;
	RelativeLayout layCancel;
	TextView txvMessage;
	ProgressBar prbWaiting;

	
	public WaitingView(Context context) {
		super(context);		
	}
	
	public WaitingView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public WaitingView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public WaitingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_waiting;
	}
	
	/**
	 * Returning false leaves touches on the overlay's own area unconsumed, so it does not swallow
	 * them; its clickable children, such as the cancel icon, still handle their own taps.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	
	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		
		if (!isInEditMode()) {
			layRequest = findViewById(R.id.lay_request);
			layCancel = findViewById(R.id.lay_cancel);
			txvMessage = findViewById(R.id.txv_message);
			prbWaiting = findViewById(R.id.prb_waiting);
			
			ImageView imvCancel = findViewById(R.id.imv_cancel);
			imvCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handleCancel();
				}
			});
			
		}
	}
	
	/**
	 * Empty here; it runs on each tap of the cancel icon, so a subclass may override it to react.
	 */
	protected void handleCancel() {
		
	}
	
	public void updateStatus(Order order) {
		
	}
	
	public void showMessage(String message) {
		this.showMessage(message, false);
	}

	
	public void showMessage(String message, boolean showCancel) {
		this.setVisibility(View.VISIBLE);
		layRequest.setVisibility(View.VISIBLE);
		layCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		txvMessage.setText(message);
	}
	
	public void show(boolean showWaiting, boolean showCancel) {
		layRequest.setVisibility(showWaiting ? View.VISIBLE : View.GONE);
		layCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
	}
	
	public void show(boolean show) {
		setVisibility(show ? View.VISIBLE : View.GONE);
		
	}
}
