/*
 * Represents a saved Braintree card and maps it to and from a two-level JSON shape. The outer
 * object holds the gateway name, the payment code and the default flag. A nested "data" object
 * holds the card fields and an embedded access token. fromJSONObject reads that shape and
 * toJSONObject writes it, and both delegate the nested token to BraintreeAccessToken.
 */
package com.bb.vtc.model;

import com.bb.corelib.payment.util.PaymentConfig;
import com.bb.corelib.payment.util.StoredCard;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;

import org.json.JSONObject;

public class BraintreeStoredCard extends StoredCard {
	
	BraintreeAccessToken accessToken;
	String paymentMethodNonce;
	String customerId;
	
	public BraintreeAccessToken getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(BraintreeAccessToken accessToken) {
		this.accessToken = accessToken;
	}
	
	public String getPaymentMethodNonce() {
		return paymentMethodNonce;
	}
	public void setPaymentMethodNonce(String paymentMethodNonce) {
		this.paymentMethodNonce = paymentMethodNonce;
	}
	
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	
	public static BraintreeStoredCard fromJSONObject(JSONObject json) {
		
		BraintreeStoredCard storedCard = new BraintreeStoredCard();
		
		JSONObject data = JSONUtil.getJSONObject(json, "data");
		
		storedCard.setType(JSONUtil.getString(data, "type"));
		storedCard.setPaymentMethodNonce(JSONUtil.getString(data, "payment_method_nonce"));
		storedCard.setNumber(JSONUtil.getString(data, "card_number"));
		storedCard.setLast4(JSONUtil.getString(data, "last4"));
		storedCard.setExpMonth(JSONUtil.getString(data, "exp_month"));
		storedCard.setExpYear(JSONUtil.getString(data, "exp_year"));
		storedCard.setCvc(JSONUtil.getString(data, "cvc"));
		storedCard.setPayerId(JSONUtil.getString(data, "payer_id"));
		storedCard.setCustomerId(JSONUtil.getString(data, "customer_id"));
		storedCard.setToken(JSONUtil.getString(data, "token"));
		
		//from JSON
		storedCard.setDefault("1".equals(JSONUtil.getString(json, "default")));
		
		//from data object
		JSONObject jsonAccessToken = JSONUtil.getJSONObject(data, "access_token");
		// The token is parsed with BraintreeAccessToken.fromJSONObject, so its sandbox flag comes
		// from the token's own sandbox key, not from the global configuration used by
		// fromPaymentGateway.
		storedCard.setAccessToken(BraintreeAccessToken.fromJSONObject(jsonAccessToken));
		
		return storedCard;
	}
	
	/**
	 * Requires accessToken to be set, because it is serialised into data.access_token.
	 */
	public JSONObject toJSONObject() {
		
		//create data object
		JSONObject data = new JSONObject();
		JSONUtil.put(data, "type", this.type);
		JSONUtil.put(data, "last4", this.last4);
		JSONUtil.put(data, "card_number", this.number);
		JSONUtil.put(data, "payment_method_nonce", this.paymentMethodNonce);
		JSONUtil.put(data, "exp_month", this.expMonth);
		JSONUtil.put(data, "exp_year", this.expYear);
		JSONUtil.put(data, "payer_id", this.payerId);
		JSONUtil.put(data, "customer_id", this.customerId);
		
		// The token is written only when it is non-empty. cvc, which fromJSONObject reads, is not
		// among the written fields.
		if (!StringUtil.isNullOrEmpty(token)) {
			JSONUtil.put(data, "token", token);
		}
		
		//object access token
		JSONObject accessTokenObject = accessToken.toJSONObject();
		JSONUtil.put(data, "access_token", accessTokenObject);	
		
		//create wrapper object
		JSONObject json = new JSONObject();
		// The gateway name comes from the global PaymentConfig rather than from the card. The
		// default flag is written as "1" or "0" to match how fromJSONObject reads it.
		JSONUtil.put(json, "payment_gateway", PaymentConfig.getInstance().getServiceName());
		JSONUtil.put(json, "code", "credit_card");
		JSONUtil.put(json, "default", isDefault ? "1":"0");
		JSONUtil.put(json, "data", data);
		
		return json;
	}
}
