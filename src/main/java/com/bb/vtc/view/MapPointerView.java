/*
 * Map pointer overlay that switches between a searching spinner and a time label. startSearching()
 * shows only the spinner, and stopSearchingWithTime() shows the given text and hides the spinner.
 * Both the time label and the spinner start hidden after inflation. The controlPanelHandler field
 * is only stored here, never called.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;

public class MapPointerView extends MapOverlayView {
	TextView txvTime;
	View viewTime;
	ProgressBar prbSearching;

	IControlPanelHandler controlPanelHandler;

	@SuppressLint("NewApi")
	public MapPointerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public MapPointerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	public MapPointerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public MapPointerView(Context context)
	{
		super(context);
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.view_map_pointer;
	}
	
	public void setControlPanelHandler(IControlPanelHandler controlPanelHandler)
	{
		this.controlPanelHandler = controlPanelHandler;
	}
	
	@Override
	protected void onFinishInflate()
	{
		// There is no edit-mode check here, so the lookups and visibility changes also run in the
		// layout editor.
		super.onFinishInflate();
		txvTime = findViewById(R.id.txv_time);
		prbSearching = findViewById(R.id.prb_searching);
		viewTime = findViewById(R.id.view_time);
		// Both indicators stay hidden until the first call to startSearching or
		// stopSearchingWithTime.
		viewTime.setVisibility(View.GONE);
		prbSearching.setVisibility(View.GONE);
	}
	
	public void startSearching()
	{
		viewTime.setVisibility(View.GONE);
		prbSearching.setVisibility(View.VISIBLE);
	}
	
	public void stopSearchingWithTime(String time)
	{
		viewTime.setVisibility(View.VISIBLE);
		txvTime.setText(time);
		prbSearching.setVisibility(View.GONE);
	}
}
