/*
 * Driver view of a running trip that moves the order through its steps and reacts to the server's
 * answers. checkOrderStatus maps the order's status bits to the two buttons and the timer job.
 * handleRightButton sends the request for the next step, while handleCancel and payOrder deal with
 * the cancel and payment results. The flags isBusy and stopLoadOrder and the timer job are shared.
 * An action sets both flags and stops the timer, and an ended, started, to-pick or accepted status
 * restarts the timer and clears isBusy. Cancelled or finished orders end with an alert; closing it
 * notifies currentOrderHandler and dismisses the screen.
 */
package com.bb.vtc.fragment;

import android.view.View;

import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.BaseOrderUtil;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.OrderUtil;

import org.json.JSONObject;

public class MapTripDriverFragment extends BaseMapTripDriverFragment {

	@Override
	protected void checkOrderStatus() {
		if (!isAdded()) {
			return;
		}
		
		// A null order, or one without an id, dismisses the screen before any status is read.
		if (order == null || order.isNull("id")) { // have an error.
			dismiss(true);
			return;
		}
		
		if (stopLoadOrder) {
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
		}
		
		txvStatus.setText(JSONUtil.getString(order, "status_name"));
		updateToolbar();
		
		// Integer.parseInt throws when the status string is not a decimal integer.
		int status = Integer.parseInt(JSONUtil.getString(order, "status"));
		
		// The order of the tests sets the priority: cancelled, finished, ended, started, at pick,
		// to pick, accepted. For example, a status carrying both the started and accepted bits is
		// handled as started.
		if ((status & Constant.ORDER_STATUS_CANCELLED) > 0) {
			endDoTimerJob();
			// The timer is ended on every call, but the alreadyCancelled flag lets the alert
			// appear only once across repeated calls.
			if(!alreadyCancelled) {
				String alert = new OrderUtil().buildCancelAlert(order, context); 
				showAlert(alert, new IAlertHandler() {
					@Override
					public void onClose() {
						currentOrderHandler.orderWasCancelled(order);
						isOrderFinished = true;
						dismiss(true);
					}
				});
			}
			alreadyCancelled = true;
		} else if ((status & Constant.ORDER_STATUS_FINISHED) > 0) {
			endDoTimerJob();
			if(!alreadyCompleted) {
				showAlert(context.getString(R.string.order_completed_driver), new IAlertHandler() {
					@Override
					public void onClose() {
						currentOrderHandler.orderWasFinished(order);
						isOrderFinished = true;
						dismiss(true);
					}
				});
			}
			alreadyCompleted = true;
		} else if ((status & Constant.ORDER_STATUS_ENDED) > 0) {
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(context.getString(R.string.btn_pay));
			startDoTimerJob();
			this.isBusy = false;
		} else if ((status & Constant.ORDER_STATUS_STARTED) > 0) {
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(context.getString(R.string.btn_end));
			startDoTimerJob();
			this.isBusy = false;
		} else if ((status & Constant.ORDER_STATUS_AT_PICK) > 0) {
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(context.getString(R.string.btn_start));
			currentOrderHandler.orderNeedCheckStatus(order);
			isOrderFinished = false;
			dismiss(true);
		} else if ((status & Constant.ORDER_STATUS_TO_PICK) > 0) {
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(context.getString(R.string.btn_at_pick));
			startDoTimerJob();
			this.isBusy = false;
		} else if ((status & Constant.ORDER_STATUS_ACCEPTED) > 0) {
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(context.getString(R.string.btn_to_pick));
			startDoTimerJob();
			this.isBusy = false;
		}
	}
	
	@Override
	protected void handleCancel(ServiceResult serviceResult) {		
		// The pending operation is ended first, whatever the result.
		endOperation();
		handleSessionExpired(serviceResult);
		
		if (!serviceResult.containsError()) {
			LogUtil.d(getClass(), "Cancel result code = " + serviceResult.getCode());
			order = (JSONObject) serviceResult.getData();
			String alert = new OrderUtil().buildCancelAlert(order, context); 
			showAlert(alert, new IAlertHandler() {
				@Override
				public void onClose() {
					currentOrderHandler.orderWasCancelled(order);
					isOrderFinished = true;
					dismiss(true);
				}
			});
		} else {
			String strCode = serviceResult.getCode();
			LogUtil.d(getClass(), "Payment result code = " + strCode);
			// Code "6" clears the current order in memory and in storage and dismisses the screen
			// without an alert.
			if ("6".equals(strCode)) {
				order = null;
				new BundleService(getContext()).saveCurrentOrder(null);
				
				isOrderFinished = true;
				dismiss(true);
			} else {
				order = (JSONObject) serviceResult.getData();
				if ("5".equals(strCode)) {
					String alert = new OrderUtil().buildCancelAlert(order, context); 
					// The order is captured here because the field is set to null below, before
					// the alert can close.
					final JSONObject checkOrder = order;
					showAlert(alert, new IAlertHandler() {
						@Override
						public void onClose() {
							currentOrderHandler.orderNeedCheckStatus(checkOrder);
							isOrderFinished = true;
							dismiss(true);
						}
					});
					
					order = null;
					new BundleService(getContext()).saveCurrentOrder(null);
				} else {
					// Other codes only clear the flags once the alert closes.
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
	
	@Override
	protected void handleRightButton() {
		// The flags are set and the timer stopped before branching. The at-pick refusal branches
		// and a refused confirmation reset the flags and restart the timer.
		isBusy = true;
		stopLoadOrder = true;
		endDoTimerJob();
		
		// Status and id are read once, into finals the callbacks can use.
		final int status = Integer.parseInt(JSONUtil.getString(order, "status"));
		final String orderId = JSONUtil.getString(order, "id");
		
		if ((status & Constant.ORDER_STATUS_ENDED) > 0) { // Confirm payment...
			final String paymentTypeId = JSONUtil.getString(order, "payment_type_id");
			BundleService bundle = new BundleService(getContext());
			JSONObject paymentType = bundle.loadPaymentTypeById(paymentTypeId);
			final String paymentType_code = JSONUtil.getString(paymentType, "code");
			// Payment types other than credit_card and cash get the not-supported text, but the
			// confirmation is still offered.
			String strAlert = context.getString(R.string.payment_type_not_support);
			if ("credit_card".equals(paymentType_code))
				strAlert = context.getString(R.string.pay_in_card_confirm);
			else if ("cash".equals(paymentType_code))
				strAlert = context.getString(R.string.pay_in_cash_confirm);
			
			// Confirming pays the order; cancelling clears the flags and restarts the timer.
			showConfirm(strAlert, new IConfirmHandler() {
				@Override
				public void onConfirm() {
					payOrder(orderId, paymentTypeId);
				}
				
				@Override
				public void onCancel() {
					isBusy = false;
					stopLoadOrder = false;
					startDoTimerJob();
					
				}
			});
		} else if ((status & Constant.ORDER_STATUS_STARTED) > 0) {
			startOperation();
			service.endTrip(orderId, new IServiceResultHandler() {
				@Override
				public void onReceiveResult(ServiceResult serviceResult) {
					handleServiceResult(serviceResult);
				}
			});
		} else if ((status & Constant.ORDER_STATUS_AT_PICK) > 0) {
			startOperation();
			service.startTrip(orderId, new IServiceResultHandler() {
				@Override
				public void onReceiveResult(ServiceResult serviceResult) {
					handleServiceResult(serviceResult);
					if (!serviceResult.containsError()) {
					}
				}
			});
		} else if ((status & Constant.ORDER_STATUS_TO_PICK) > 0) {
			// Two refusals are tested in order. The first is arriving before pick time, unless
			// Configuration allows it; the second is being too far from the pick place. Each shows
			// an alert, clears the flags and restarts the timer without calling the service.
			if (!Configuration.getInstance(context).allowAtPickBeforePickTime() && BaseOrderUtil.isAtPickBeforePickTime(order)) {
				showAlert(getString(R.string.at_pick_before_pick_time));
				stopLoadOrder = false;
				isBusy = false;
				startDoTimerJob();
			} else if (BaseOrderUtil.isFarFromPickPlace(order, context)) {
				long minDistance = Configuration.getInstance(context).minDistanceToPickPlace();
				// The configured minimum distance fills the message's format placeholder.
				String strMsg = String.format(getString(R.string.far_from_at_pick_place), minDistance);
				showAlert(strMsg);
				stopLoadOrder = false;
				isBusy = false;
				startDoTimerJob();
			} else {
				startOperation();
				service.atPick(orderId, new IServiceResultHandler() {
					@Override
					public void onReceiveResult(ServiceResult serviceResult) {
						handleServiceResult(serviceResult);
					}
				});
			}
		} else if ((status & Constant.ORDER_STATUS_ACCEPTED) > 0) {
			final String orderType = JSONUtil.getString(order, "order_type");
			// Reservation orders ask for confirmation before going to pick; other orders send the
			// request at once.
			if (Constant.ORDER_TYPE_RESERVATION.equals(orderType)) {
				showConfirm(context.getString(R.string.confirm_to_pick_reservation), new IConfirmHandler() {
					@Override
					public void onConfirm() {
						startOperation();
						service.toPick(orderId, new IServiceResultHandler() {
							@Override
							public void onReceiveResult(ServiceResult serviceResult) {
								handleServiceResult(serviceResult);
								if (!serviceResult.containsError()) {
								}
							}
						});
					}
					@Override
					public void onCancel() {						
						isBusy = false;
						stopLoadOrder = false;
						startDoTimerJob();
					}
				});
			} else {
				startOperation();
				service.toPick(orderId, new IServiceResultHandler() {
					@Override
					public void onReceiveResult(ServiceResult serviceResult) {
						handleServiceResult(serviceResult);
						if (!serviceResult.containsError()) {
						}
					}
				});
			}
		}
	}
	
	protected void payOrder(final String orderId, final String paymentTypeId) {
		// Order loading stays stopped while the payment request runs, and is allowed again when
		// the answer arrives.
		stopLoadOrder = true;
		startOperation();
		service.payOrder(orderId, paymentTypeId, new IServiceResultHandler() {
			@Override
			public void onReceiveResult(ServiceResult serviceResult) {
				endOperation();
				stopLoadOrder = false;
				handleSessionExpired(serviceResult);
				if (serviceResult.containsNoError()) {
					// On success, the returned order is stored as the current order and checked
					// again, so the buttons follow its new status.
					order = (JSONObject) serviceResult.getData();
					new BundleService(getContext()).saveCurrentOrder(order);
					checkOrderStatus();
				} else {
					String strCode = serviceResult.getCode();
					// Code "5" marks the order finished and hands the current order to
					// orderNeedCheckStatus before dismissing the screen.
					if ("5".equals(strCode)) {
						isOrderFinished = true;
						currentOrderHandler.orderNeedCheckStatus(order);
						dismiss(true);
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
		});
	}
}
