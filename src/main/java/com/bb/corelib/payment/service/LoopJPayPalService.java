/*
 * Sends the payment REST calls through LoopJNetworkService and turns their JSON replies into
 * ServiceResult objects. The calls are an OAuth client-credentials token request, storing and
 * deleting a vaulted card, and a sale charged to a stored card. Callers get a token first, then
 * pass it to storeCard, deleteCard and pay as a Bearer header. Each of those three checks its
 * arguments and throws PaymentServiceException before any request when one is missing. Each call
 * reads the base URL from the PaymentConfig singleton, and parseServiceResult uses the service id
 * to build an AccessToken or a StoredCard.
 */
package com.bb.corelib.payment.service;

import android.content.Context;
import android.util.Base64;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.payment.util.AccessToken;
import com.bb.corelib.payment.util.PaymentConfig;
import com.bb.corelib.payment.util.PaymentUtil;
import com.bb.corelib.payment.util.StoredCard;
import com.bb.corelib.service.LoopJNetworkService;
import com.bb.corelib.service.ServiceError;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoopJPayPalService extends LoopJNetworkService implements IPaymentService {
	
	public static final String TRUST_STORE_PASSWORD = "123456";

	public LoopJPayPalService(Context context) {
		super(context);
	}

	public LoopJPayPalService(Context context, boolean useCache) {
		super(context, useCache);
	}

	@Override
	public void getAccessToken(String clientID, String secret, IServiceResultHandler resultHandler) {
		
		String url = String.format("%s/v1/oauth2/token", PaymentConfig.getInstance().getPaymentServiceUrl());
		LogUtil.d(getClass(), "===> Get access token " + url);
		
		// The client id and secret are joined by a colon and their UTF-8 bytes are Base64-encoded.
		// For example, id a and secret b give a:b and the header Basic YTpi. NO_WRAP stops the
		// encoder from adding a line break to the header value.
		String auth = String.format("%s:%s", clientID, secret);
		LogUtil.d(getClass(), "===> Get access token with client id: " + clientID);
		String authBase64 = "";
		try {
			authBase64 = Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String credentials = String.format("Basic %s", authBase64);
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		// OAuth 2 token requests carry grant_type as a form-encoded body, hence this content type.
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		headers.put("Authorization", credentials);
		
		JSONObject params = null;
		try {
			params = new JSONObject("\"body\" : \"grant_type=client_credentials\"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		sendPost(url, headers, params, resultHandler);
	}

	@Override
	public void storeCard(StoredCard card, String accessToken, IServiceResultHandler handler) throws PaymentServiceException {
		
		// These checks run before any network work: a null card, an empty number or an empty token
		// ends the call here.
		if (card == null || StringUtil.isNullOrEmpty(card.getNumber())) {
			throw new PaymentServiceException("Card number is null");
		}
		if (StringUtil.isNullOrEmpty(accessToken)) {
			throw new PaymentServiceException("Access token is null");
		}
		
		String url = String.format("%s/v1/vault/credit-card", PaymentConfig.getInstance().getPaymentServiceUrl());
		LogUtil.d(getClass(), "===> Store card " + url);

		String dataJson = "\"body\":{\"number\":\"%s\", \"expire_month\":\"%s\", \"expire_year\":\"%s\", \"type\":\"%s\"}";
		// The card type comes from the number, through PaymentUtil, rather than from the card
		// object.
		dataJson = String.format(dataJson, card.getNumber(), card.getExpMonth(), card.getExpYear(), PaymentUtil.getCardType(card.getNumber()));
		JSONObject params = null;
		try {
			params = new JSONObject(dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Map<String, String> headers = new HashMap<String, String>();
		// Vault and payment calls authenticate with the token from getAccessToken.
		headers.put("Authorization", String.format("Bearer %s", accessToken));
		
		sendPost(url, headers, params, handler);
	}

	@Override
	public void deleteCard(String cardToken, String accessToken, IServiceResultHandler handler) throws PaymentServiceException {

		if (StringUtil.isNullOrEmpty(cardToken)) {
			throw new PaymentServiceException("Card token is null");
		}
		if (StringUtil.isNullOrEmpty(accessToken)) {
			throw new PaymentServiceException("Access token is null");
		}
		
		// The card token becomes the last path segment as given, which names the stored card to
		// remove.
		String url = String.format("%s/v1/vault/credit-cards/%s", PaymentConfig.getInstance().getPaymentServiceUrl(), cardToken);
		LogUtil.d(getClass(), "===> Delete card " + url);
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", String.format("Bearer %s", accessToken));
		
		sendDelete(url, headers, handler);
	}

	@Override
	public void pay(String amount, String currency, String description, String cardToken,
			String accessToken, IServiceResultHandler handler) throws PaymentServiceException {

		// Description is the only argument not checked. A null description is formatted as the
		// text null.
		if (StringUtil.isNullOrEmpty(amount)) {
			throw new PaymentServiceException("Amount is null");
		}
		if (StringUtil.isNullOrEmpty(currency)) {
			throw new PaymentServiceException("Currency is null");
		}
		if (StringUtil.isNullOrEmpty(cardToken)) {
			throw new PaymentServiceException("Card token is null");
		}
		if (StringUtil.isNullOrEmpty(accessToken)) {
			throw new PaymentServiceException("Access token is null");
		}
		
		String url = String.format("%s/v1/payments/payment", PaymentConfig.getInstance().getPaymentServiceUrl());
		LogUtil.d(getClass(), "===> Pay " + url);
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", String.format("Bearer %s", accessToken));
		
		String dataJson = "{\"intent\":\"sale\", \"payer\":{\"payment_method\":\"credit_card\", \"funding_instruments\":[{\"credit_card_token\":{\"credit_card_id\":\"%s\"}}]}, " +
				"\"transactions\":[{\"amount\":{\"total\":\"%s\", \"currency\":\"%s\"}, \"description\":\"%s\"}]}";
		// The values go into the JSON text unescaped, so one that contains a double quote can make
		// parsing fail.
		dataJson = String.format(dataJson, cardToken, amount, currency, description);
		JSONObject params = null;
		try {
			params = new JSONObject(dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure stops the payment here, so sendPost is reached only with a built
			// body.
			throw new PaymentServiceException("Invalid payment data");
		}
		
		sendPost(url, headers, params, handler);
	}
	
	@Override
	protected ServiceResult parseServiceResult(JSONObject jsonObject, int serviceId) {
		
		// Every reply gets a new result tagged with its service id. Ids other than
		// GET_ACCESS_TOKEN and STORE_CARD, such as DELETE_CARD and PAY, get back that result with
		// nothing else set.
		ServiceResult result = new ServiceResult();
		result.setServiceId(serviceId);
		
		switch (serviceId) {
			case GET_ACCESS_TOKEN:
				// An error key marks a refused token request: its value becomes the result code
				// and error_description becomes the error message.
				if (jsonObject.has("error")) {
					String error = JSONUtil.getString(jsonObject, "error");
					String desc = JSONUtil.getString(jsonObject, "error_description");
					result.setCode(error);
					result.addServiceError(new ServiceError(3, desc));
				}
				else {
					int exp = JSONUtil.getInt(jsonObject, "expires_in");
					Calendar expCalendar = Calendar.getInstance();
					// treat the token as expired 30 minutes before the server says so
					expCalendar.add(Calendar.SECOND, exp - 1800);
					String token = JSONUtil.getString(jsonObject, "access_token");
					result.setData(new AccessToken(token, expCalendar.getTime()));
				}
				break;
			case STORE_CARD:
				if (jsonObject != null) {
					String name = JSONUtil.getString(jsonObject, "name");
					// Only the name VALIDATION_ERROR counts as a rejected card. Any other value is
					// read as a stored card.
					if ("VALIDATION_ERROR".equals(name)) {
						result.setCode(name);
						
						// get error detail
						String message = null;
		    			JSONArray detailArray = JSONUtil.getJSONArray(jsonObject, "details");
		    			// Only the first details entry's issue becomes the message. With no
		    			// details, an empty array or a first entry that is not an object, the
		    			// error is still added with a null message.
		    			if (detailArray != null && detailArray.length() > 0) {
							try {
								message = JSONUtil.getString(detailArray.getJSONObject(0), "issue");
							} catch (JSONException e) {
								e.printStackTrace();
							}
		    			}
						result.addServiceError(new ServiceError(3, message));
					}
					else {
						StoredCard storedCard = new StoredCard();
						// The pattern expects seven fractional-second digits followed by a literal
						// Z.
						String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'";
						Date validUntil = DateUtil.parseDate(JSONUtil.getString(jsonObject, "valid_until"), dateFormat);
						storedCard.setValidUntil(validUntil);
						storedCard.setNumber(JSONUtil.getString(jsonObject, "number"));
						storedCard.setType(JSONUtil.getString(jsonObject, "type"));
						// The vault id is kept as the card token, the value that deleteCard and
						// pay take.
						storedCard.setToken(JSONUtil.getString(jsonObject, "id"));
						storedCard.setExpMonth(JSONUtil.getString(jsonObject, "expire_month"));
						storedCard.setExpYear(JSONUtil.getString(jsonObject, "expire_year"));
						storedCard.setPayerId(JSONUtil.getString(jsonObject, "payer_id"));
	
						result.setData(storedCard);
					}
				}
				else {
					// A missing response object is reported as a failed store.
					result.addServiceError(new ServiceError(3, "Error store card"));
				}
				break;
		}

		return result;
	}

	@Override
	protected ServiceResult handleServiceResult(ServiceResult serviceResult) {
		// Results reach the caller exactly as parsed, with no further checks.
		return serviceResult;
	}

}
