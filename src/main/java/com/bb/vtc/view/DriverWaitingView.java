/*
 * Driver waiting overlay whose cancel does nothing and whose message depends on the order.
 * updateStatus always calls show(false) first, then shows the wait-for-order message when there is
 * no order or it is cancelled, and the wait-for-payment message when the order is accepted but
 * unpaid; in any other state only show(false) happens.
 */
package com.bb.vtc.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bb.vtc.R;
import com.bb.vtc.handler.IDriverMapHandler;
import com.bb.vtc.model.Order;

public class DriverWaitingView extends WaitingView
{
	IDriverMapHandler driverMapHandler;

	public DriverWaitingView(Context context)
	{
		super(context);
	}

	public DriverWaitingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DriverWaitingView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public DriverWaitingView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public void setDriverMapHandler(IDriverMapHandler driverMapHandler)
	{
		this.driverMapHandler = driverMapHandler;
	}
	
	@Override
	protected void handleCancel()
	{
	}
	
	@Override
	public void updateStatus(Order order)
	{
		show(false);
		if (Order.isNull(order) || order.isCancelled())
		{
			showMessage(context.getString(R.string.wait_for_order));
		}
		else if (order.isAccepted() && !order.isPaid())
		{
			showMessage(context.getString(R.string.wait_for_payment));
		}
	}
}
