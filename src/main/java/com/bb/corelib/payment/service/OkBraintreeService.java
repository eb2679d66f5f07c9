/*
 * Payment service class built on OkNetworkService that reports JSON as its request content type.
 * Its payment methods and sendJSONRequest end without sending anything or calling the handler.
 * parseServiceResult(JSONObject) returns null, and the overload that takes a service id returns a
 * result carrying only that id, which handleServiceResult passes on unchanged.
 */
package com.bb.corelib.payment.service;

import android.content.Context;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.payment.util.StoredCard;
import com.bb.corelib.service.OkNetworkService;
import com.bb.corelib.service.ServiceResult;

import java.util.Map;

import org.json.JSONObject;

public class OkBraintreeService extends OkNetworkService implements IPaymentService {

	public OkBraintreeService(Context context) {
		super(context);
	}

	public OkBraintreeService(Context context, boolean useCache) {
		super(context, useCache);
	}

	@Override
	protected String getRequestContentType() {
		// Reported to the base class as the body type of requests.
		return "application/json";
	}

	@Override
	protected ServiceResult parseServiceResult(JSONObject jsonObject) {
		return null;
	}

	@Override
	protected void sendJSONRequest(String url, Map<String, String> headers, Map<String, String> params, boolean clearCookies, IServiceResultHandler handler) {
		
	}

	@Override
	public void getAccessToken(IServiceResultHandler resultHandler) throws PaymentServiceException {
	}

	@Override
	public void getAccessToken(String clientID, String secret,
			IServiceResultHandler resultHandler) throws PaymentServiceException {
		
	}

	@Override
	public void storeCard(StoredCard card, String accessToken, IServiceResultHandler resultHandler) throws PaymentServiceException {
		
	}

	@Override
	public void deleteCard(String storedCardId, String accessToken, IServiceResultHandler resultHandler) throws PaymentServiceException {
		
	}

	@Override
	public void pay(String amount, String currency, String description, String storedCardId, String accessToken, IServiceResultHandler resultHandler) throws PaymentServiceException {
		
	}

	@Override
	protected ServiceResult parseServiceResult(JSONObject jsonObject, int serviceId) {
		ServiceResult result = new ServiceResult();
		result.setServiceId(serviceId);
		return result;
	}

	@Override
	protected ServiceResult handleServiceResult(ServiceResult serviceResult) {
		return serviceResult;
	}
	
}
