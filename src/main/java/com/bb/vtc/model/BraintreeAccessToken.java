/*
 * Holds Braintree gateway credentials and converts them to and from JSON. fromJSONObject and
 * toJSONObject use the same keys and store sandbox as the string "1" or "0", so a token written by
 * one can be read back by the other.
 */
package com.bb.vtc.model;

import com.bb.corelib.payment.util.AccessToken;
import com.bb.corelib.payment.util.PaymentConfig;
import com.bb.corelib.util.JSONUtil;

import org.json.JSONObject;

public class BraintreeAccessToken extends AccessToken{
	
	String publicKey;
	String privateKey;
	String merchantId;
	
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public String getPrivateKey() {
		return privateKey;
	}
	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}
	public String getPublicKey() {
		return publicKey;
	}
	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
	
	public static BraintreeAccessToken fromJSONObject(JSONObject obj) {
		
		BraintreeAccessToken instance = new BraintreeAccessToken();
		
		instance.setPrivateKey(JSONUtil.getString(obj, "privateKey"));
		instance.setPublicKey(JSONUtil.getString(obj, "publicKey"));
		instance.setMerchantId(JSONUtil.getString(obj, "merchantId"));
		
		instance.setClientId(JSONUtil.getString(obj, "client_id"));
		// Sandbox is true only for the exact string "1"; a missing key or any other value gives
		// false.
		instance.setSandbox("1".equals( JSONUtil.getString(obj, "sandbox")));
		
		return instance;
	}
	
	public static BraintreeAccessToken fromPaymentGateway(JSONObject paymentGateway) {
		
		JSONObject jsonParam = JSONUtil.getJSONObject(paymentGateway, "params");
		BraintreeAccessToken instance = fromJSONObject(jsonParam);
		// The sandbox flag parsed from params is overwritten by the global payment configuration,
		// so the gateway data does not decide the mode here.
		instance.setSandbox(PaymentConfig.getInstance().isSandboxMode());
		return instance;
	}
	
	@Override
	public JSONObject toJSONObject() {
		
		JSONObject json = new JSONObject();
		
		JSONUtil.put(json, "privateKey", privateKey);
		JSONUtil.put(json, "publicKey", publicKey);
		
		JSONUtil.put(json, "client_id", clientId);
		
		JSONUtil.put(json, "merchantId", merchantId);
		JSONUtil.put(json, "sandbox", sandbox	? "1" : "0");
		
		return json;
	}
}
