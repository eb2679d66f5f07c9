/*
 * Concrete control panel that adds a promo code view and a price view to BaseControlPanelView and
 * decides which child sections are visible. initDefault() returns each present subsection to its
 * default and then hides the vehicle type options. reset() also restores the validate button's
 * departure label. Showing the vehicle type options hides the address view, the top bar and the
 * current location button, and hiding the options brings them back; the reset button shows only
 * once all addresses have been entered. Promo code events from the child view are forwarded to
 * controlPanelHandler.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.bb.vtc.R;

import org.json.JSONObject;

public class ControlPanelView extends BaseControlPanelView {
	PromoCodeView viewPromoCode;

	@SuppressLint("NewApi")
	public ControlPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ControlPanelView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public ControlPanelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ControlPanelView(Context context)
	{
		super(context);
	}
	
	@Override
	public void initDefault()
	{
		// Cleared first so that the hideVehicleTypeOptions call at the end leaves btnReset hidden.
		alreadyEnterAllAddresses = false;
		// Each child is checked for null because a layout may leave any of these sections out.
		if (btnReset != null)
		{
			btnReset.setVisibility(View.GONE);
		}
		if (viewBottom != null)
		{
			viewBottom.setVisibility(View.VISIBLE);
		}
		if (viewAddress != null) {
			viewAddress.showFrom();
		}
		if (viewPaymentType != null) {
			viewPaymentType.initDefault();
		}
		if (viewOrderType != null) {
			viewOrderType.initDefault();
		}
		if (viewVehicleType != null) {
			viewVehicleType.initDefault();
		}
		if (viewPrice != null)
		{
			viewPrice.initDefault();
		}
		if (viewPromoCode != null)
		{
			viewPromoCode.initDefault();
		}
		hideVehicleTypeOptions();
	}

	@Override
	public void reset() 
	{
		if (btnReset != null)
		{
			btnReset.setVisibility(View.GONE);
		}
		// The label goes back to the departure text before the sections are reset.
		btnValidate.setText(getContext().getString(R.string.btn_validate_departure));
		initDefault();
	}
	
	public void displayPrice(String price, String distance, String duration)
	{
		if (viewPrice != null) {
			viewPrice.displayData(price, distance, duration);
		}
	}
	
	public void displayPromoCode(String promoCode)
	{
		// Relies on onFinishInflate having found view_promo_code.
		viewPromoCode.displayData(promoCode);
	}
	
	@Override
	public void onShowInfoDriver()
	{

	}
	
	@Override
	public void onShowPromoCode(String promoCode)
	{
		// Both promo code callbacks pass straight on to controlPanelHandler, which must be set
		// before the promo view fires them.
		controlPanelHandler.onShowPromoCode(promoCode);
	}
	
	@Override
	public void onSelectPromoCode(String promoCode)
	{
		controlPanelHandler.onSelectPromoCode(promoCode);
	}
	
	@Override
	public void onSelectAddress(JSONObject address)
	{

	}

	@Override
	protected void showVehicleTypeOptions()
	{
		// The flag and the hidden sections change only when the options view exists, but btnReset
		// is hidden in either case.
		if (viewVehicleTypeOptions != null)
		{
			showVehicleTypeOptions = true;
			viewVehicleTypeOptions.setVisibility(View.VISIBLE);
			btnCurrentLocation.setVisibility(View.GONE);
			viewTop.setVisibility(View.GONE);
			viewAddress.setVisibility(View.GONE);
		}
		if (btnReset != null)
		{
			btnReset.setVisibility(View.GONE);
		}
	}

	@Override
	public void hideVehicleTypeOptions() 
	{
		if (viewVehicleTypeOptions != null)
		{
			viewVehicleTypeOptions.setVisibility(View.GONE);
			showVehicleTypeOptions = false;
		}
		btnCurrentLocation.setVisibility(View.VISIBLE);
		viewAddress.setVisibility(View.VISIBLE);
		viewTop.setVisibility(View.VISIBLE);
		if (btnReset != null)
		{
			// With alreadyEnterAllAddresses true the button becomes VISIBLE; with false it becomes
			// GONE.
			btnReset.setVisibility(alreadyEnterAllAddresses ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		if (isInEditMode())
		{
			return;
		}
		btnCurrentLocation = findViewById(R.id.btn_current_location);
		viewPromoCode = findViewById(R.id.view_promo_code);
		// Registers this panel as the promo view's handler, so its events come back through
		// onShowPromoCode and onSelectPromoCode.
		viewPromoCode.setControlPanelHandler(this);
		setPriceView((PriceView) findViewById(R.id.view_price));
		View viewDummy = findViewById(R.id.view_dummy);
		// Where the layout has view_dummy, tapping it closes the vehicle type options.
		if (viewDummy != null)
		{
			viewDummy.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					hideVehicleTypeOptions();
				}
			});
		}
	}
}
