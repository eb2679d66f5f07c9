/*
 * Client view of a running trip that reacts to the order's status and to the result of a cancel
 * request. checkOrderStatus tests the status bits in a fixed order: finished, then cancelled, then
 * ended, and otherwise it redraws the vehicle. A finished or cancelled order sets isOrderFinished,
 * notifies currentOrderHandler and dismisses the screen. handleCancel first takes any order data
 * returned and then decides by the result.
 */
package com.bb.vtc.fragment;

import android.view.View;

import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.BaseOrderUtil;
import com.bb.vtc.util.Constant;

import org.json.JSONObject;

public class MapTripClientFragment extends BaseMapTripClientFragment {
	
	@Override
	protected void checkOrderStatus() {
		if (!isAdded()) {
			return;
		}
		if (stopLoadOrder) {
			btnLeft.setVisibility(View.GONE);
		}
		txvStatus.setText(JSONUtil.getString(order, "status_name"));
		
		int status = BaseOrderUtil.getStatus(order);
		// Each bit is tested with &, and finished is tested first, so an order carrying both the
		// finished and cancelled bits counts as finished.
		if ((status & Constant.ORDER_STATUS_FINISHED) > 0) {
			isOrderFinished = true;
			currentOrderHandler.orderWasFinished(order);
			dismiss(true);
		} else if ((status & Constant.ORDER_STATUS_CANCELLED) > 0) {
			isOrderFinished = true;
			currentOrderHandler.orderWasCancelled(order);
			dismiss(true);
		} else if ((status & Constant.ORDER_STATUS_ENDED) > 0) {
			btnLeft.setVisibility(View.GONE);
		} else {
			drawVehicle();
		}
		
	}
	
	@Override
	protected void handleCancel(ServiceResult serviceResult) {
		// Session expiry is handled, but the result is still processed afterwards.
		handleSessionExpired(serviceResult);
		if (serviceResult.getData() != null)
			order = (JSONObject) serviceResult.getData();
		if (serviceResult.containsNoError()) {
			LogUtil.d(getClass(), "Cancel result code = " + serviceResult.getCode());
			isOrderFinished = true;
			currentOrderHandler.orderWasCancelled(order);
			dismiss(true);
		} else {
			String strCode = serviceResult.getCode();
			
			if (serviceResult.getData() != null)
				order = (JSONObject) serviceResult.getData();
			
			LogUtil.d(getClass(), "Payment result code = " + strCode);
			// Codes "6" and "5" end the order as cancelled. After code "3", closing the alert
			// clears the stored current order. Any other code, once its alert closes, clears
			// isBusy and stopLoadOrder.
			if ("6".equals(strCode) || "5".equals(strCode)) {
				isOrderFinished = true;
				currentOrderHandler.orderWasCancelled(order);
				dismiss(true);
			} else if ("3".equals(strCode)) {
				showAlert(serviceResult.toString(), new IAlertHandler() {
					@Override
					public void onClose() {
						order = null;
						new BundleService(context).saveCurrentOrder(null);
						dismiss(true);
					}
				});
			} else {
				showAlert(serviceResult.toString(), new IAlertHandler() {
					@Override
					public void onClose() {
						isBusy = false;
						stopLoadOrder = false;
					}
				});				
			}
		}
	}
}
