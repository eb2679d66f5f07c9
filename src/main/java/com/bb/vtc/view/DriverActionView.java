/*
 * Driver-side action panel that shows an order's sender, recipient and booking time and turns its
 * two buttons into the next step of the delivery. updateStatus() and handleLeftButton() test the
 * same conditions in the same order: accepted, paid, arrived at pick-up, then the trip stage from
 * DataUtil. As a result, the left button's label matches the handler call it triggers. fillOrder()
 * stores the order, fills the text fields and then calls updateStatus(). Button presses go to
 * IDriverActionHandler, which is also handed to wazeView, and wazeView's from or to point is set
 * from the order's locations.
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
import com.bb.vtc.handler.IDriverActionHandler;
import com.bb.vtc.model.Order;
import com.bb.vtc.util.DataUtil;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class DriverActionView extends ActionView
{
	TextView txvSenderName;
	TextView txvSenderPhone;
	TextView txvRecipientName;
	TextView txvRecipientPhone;
	TextView txvStartTime;
	View layStartTime;
	
	WazeView wazeView;
	
	IDriverActionHandler driverActionHandler;
	
	/**
	 * Forwards to wazeView, which exists only after onFinishInflate has run.
	 */
	@Override
	public void setContext(Context context)
	{
		super.setContext(context);
		wazeView.setContext(context);
	}
	
	public DriverActionView(Context context)
	{
		super(context);
	}

	public DriverActionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DriverActionView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("NewApi")
	public DriverActionView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.view_driver_action;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		if (isInEditMode())
		{
			return;
		}
		txvSenderName = findViewById(R.id.txv_sender_name);
		txvSenderPhone = findViewById(R.id.txv_sender_phone);
		txvRecipientName = findViewById(R.id.txv_recipient_name);
		txvRecipientPhone = findViewById(R.id.txv_recipient_phone);
		
		txvStartTime = findViewById(R.id.txv_start_time);
		layStartTime = findViewById(R.id.lay_start_time);
		
		wazeView = findViewById(R.id.waze_view);
	}
	
	public void setDriverActionHandler(IDriverActionHandler driverActionHandler)
	{
		this.driverActionHandler = driverActionHandler;
		// wazeView gets the same handler, so its actions reach the same receiver as the buttons.
		wazeView.setDriverActionHandler(driverActionHandler);
	}
	
	@Override
	public void updateStatus(Order order)
	{
		// The status colour is set before the null check, so it applies even when the order is
		// null.
		txvStatus.setTextColor(context.getResources().getColor(R.color.actionbar_background_color));
		if (order == null)
		{
			// A null order leaves visibility, buttons and text as they were.
			return;
		}
		setVisibility(View.VISIBLE);
		// Before acceptance the buttons are accept and ignore; handleLeftButton and
		// handleRightButton map them to acceptOrder and ignoreOrder.
		if (!order.isAccepted())
		{	
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setButtonImageResource(R.mipmap.accept);
			btnLeft.setButtonText(context.getResources().getString(R.string.accept));
			
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setButtonImageResource(R.mipmap.cancel_white);
			btnRight.setButtonText(context.getResources().getString(R.string.ignore));
			
			txvStatus.setText(context.getResources().getString(R.string.wait_for_validation));
		}
		else if (!order.isPaid())
		{
			// Accepted but unpaid: only the cancel button is shown, and handleLeftButton has no
			// branch for this state.
			btnLeft.setVisibility(View.INVISIBLE);
			
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setButtonImageResource(R.mipmap.cancel_white);
			btnRight.setButtonText(context.getResources().getString(R.string.cancel));
			
			txvStatus.setText(context.getResources().getString(R.string.wait_for_payment));
		}
		else
		{
			btnRight.setVisibility(View.VISIBLE);
			// Before pick-up arrival wazeView points at the from location; after arrival it points
			// at the to location.
			if (!order.isPickArrived())
			{
				btnLeft.setVisibility(View.VISIBLE);
				btnLeft.setButtonImageResource(R.mipmap.pick_arrived);
				btnLeft.setButtonText(context.getResources().getString(R.string.pick_arrived));
				
				wazeView.setVisibility(View.VISIBLE);
				wazeView.setFrom(order.getFromLocation());
				
				txvStatus.setText(context.getResources().getString(R.string.wait_driver_arrival_driver));
			}
			else
			{
				btnLeft.setVisibility(View.VISIBLE);
				wazeView.setVisibility(View.VISIBLE);
				wazeView.setTo(order.getToLocation());
				JSONObject trip = order.getTrip();
				// If the trip matches none of the three stages, the left button keeps whatever
				// image and text it had before.
				if (DataUtil.isTripNotStart(trip))
				{
					btnLeft.setButtonImageResource(R.mipmap.start);
					btnLeft.setButtonText(context.getResources().getString(R.string.start_trip));
					txvStatus.setText(context.getResources().getString(R.string.wait_for_start_trip));
				}
				else if (DataUtil.isTripOnWay(trip))
				{
					// While the trip is underway the right button is hidden, so there is no cancel
					// during the ride.
					btnRight.setVisibility(View.INVISIBLE);

					// A non-empty delivery code that hasn't been validated must be checked first.
					// For example, code "1234" with no validation shows validate, while an empty
					// code goes straight to end trip.
					if (!StringUtil.isNullOrEmpty(order.getDeliveryCode()) && !order.isRecipientValidated())
					{
						btnLeft.setButtonImageResource(R.mipmap.validate);
						btnLeft.setButtonText(context.getResources().getString(R.string.validate_delivery_code));
					}
					else
					{
						btnLeft.setButtonImageResource(R.mipmap.end);
						btnLeft.setButtonText(context.getResources().getString(R.string.end_trip));
					}
					
					txvStatus.setText(context.getResources().getString(R.string.delivery_on_way));
				}
				else if (DataUtil.isTripEnd(trip))
				{
					btnLeft.setButtonImageResource(R.mipmap.summary);
					btnLeft.setButtonText(context.getResources().getString(R.string.trip_summary));
					
					// Only the text changes to close; the image stays as earlier states left it.
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setButtonText(context.getResources().getString(R.string.close));
					
					wazeView.setVisibility(View.GONE);
					
					txvStatus.setText(context.getResources().getString(R.string.delivery_done));
				}
			}
		}
	}
	
	@Override
	public void fillOrder(Order order)
	{
		// An order that Order.isNull rejects is ignored, and the previous order stays in the
		// field.
		if (Order.isNull(order))
		{
			return;
		}
		this.order = order;
		
		JSONObject sender = order.getSender();
		txvSenderName.setText(JSONUtil.getString(sender, "name"));
		txvSenderPhone.setText(JSONUtil.getString(sender, "mobile"));
		
		JSONObject recipient = order.getRecipient();
		// First and last names are joined with a single space.
		txvRecipientName.setText(String.format("%s %s", JSONUtil.getString(recipient, "first_name"), JSONUtil.getString(recipient, "last_name")));
		txvRecipientPhone.setText(JSONUtil.getString(recipient, "phone"));
		
		if (order.isBooked())
		{
			layStartTime.setVisibility(View.VISIBLE);
			// Booked orders show their start time, passed to DateUtil.formatDate with the
			// "yyyy-MM-dd" pattern and the format_date resource.
			txvStartTime.setText(DateUtil.formatDate(order.getStartTime(), 
					"yyyy-MM-dd", 
					getResources().getString(R.string.format_date)));
		}
		else
		{
			layStartTime.setVisibility(View.GONE);
		}
		
		// The detail view is filled before updateStatus recomputes the buttons.
		orderDetailView.fillOrder(order);
		updateStatus(order);
	}
	
	public void showWaze(boolean show)
	{
		wazeView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public void setWazeFrom(LatLng from)
	{
		wazeView.setVisibility(View.VISIBLE);
		wazeView.setFrom(from);
	}
	
	public void setWazeTo(LatLng to)
	{
		wazeView.setVisibility(View.VISIBLE);
		wazeView.setTo(to);
	}
	
	@Override
	protected void handleLeftButton()
	{
		// Does nothing until fillOrder has set an order and a handler has been set.
		if (order != null && driverActionHandler != null)
		{
			if (!order.isAccepted())
			{
				driverActionHandler.acceptOrder();
			}
			else if (order.isPaid())
			{
				if (!order.isPickArrived())
				{
					driverActionHandler.arrivePick();
				}
				else
				{
					JSONObject trip = order.getTrip();
					if (DataUtil.isTripNotStart(trip))
					{
						driverActionHandler.startDelivery();
					}
					else if (DataUtil.isTripOnWay(trip))
					{
						if (!StringUtil.isNullOrEmpty(order.getDeliveryCode()) && !order.isRecipientValidated())
						{
							driverActionHandler.validateDeliveryCode();
						}
						else
						{
							driverActionHandler.endDelivery();
						}
					}
					else if (DataUtil.isTripEnd(trip))
					{
						driverActionHandler.viewSummary();
					}
				}
			}
		}
	}
	
	@Override
	protected void handleRightButton()
	{
		if (order != null && driverActionHandler != null)
		{
			if (!order.isAccepted())
			{
				driverActionHandler.ignoreOrder();
			}
			else
			{
				JSONObject trip = order.getTrip();
				// After acceptance the right button closes the order once the trip has ended; in
				// every other state, including unpaid, it cancels.
				if (DataUtil.isTripEnd(trip))
				{
					driverActionHandler.closeOrder();
				}
				else
				{
					driverActionHandler.cancelOrder();
				}
			}
		}
	}
}
