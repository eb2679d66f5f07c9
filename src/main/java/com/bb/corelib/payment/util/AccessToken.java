/*
 * Holds an access token string with its expiry, plus client credentials and a sandbox flag, and
 * converts the token to and from JSON. toJSONObject and fromJSONObject both handle the date with
 * the shared static FORMAT pattern. Only value and expireDate round-trip; clientId, secret and
 * sandbox are not written.
 */
package com.bb.corelib.payment.util;

import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;

import java.util.Date;

import org.json.JSONObject;

public class AccessToken {
    protected String clientId;
    protected String secret;
    protected boolean sandbox;
    /**
     * Static and mutable, so one setFORMAT call changes the pattern for every instance. JSON
     * written under one pattern is parsed with whatever pattern is current at read time.
     */
    static String FORMAT = "yyyy/MM/dd HH:mm:ss";
    protected String value;
    protected Date expireDate;

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public static String getFORMAT() {
        return FORMAT;
    }

    public static void setFORMAT(String FORMAT) {
        AccessToken.FORMAT = FORMAT;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * A null expireDate counts as expired. An expiry exactly equal to now still counts as valid,
     * since compareTo returning 0 leaves expired false.
     */
    public boolean isExpired(){
        boolean expired = true;
        if(expireDate != null){
            Date now = new Date();
            if(now.compareTo(expireDate) <= 0) expired = false;
        }
        return expired;
    }

    public AccessToken(){

    }

    public AccessToken(String value, Date expireDate){
        this.value = value;
        this.expireDate = expireDate;
    }

    public JSONObject toJSONObject(){
        JSONObject json = new JSONObject();
        JSONUtil.put(json, "value", value);
        JSONUtil.put(json, "expire_date", DateUtil.formatDate(expireDate, FORMAT));

        return json;
    }

    public static AccessToken fromJSONObject(JSONObject json){
        AccessToken token = new AccessToken();
        token.setValue(JSONUtil.getString(json, "value"));
        String expireDateStr = JSONUtil.getString(json, "expire_date");
        Date expireDate = DateUtil.parseDate(expireDateStr, FORMAT);
        token.setExpireDate(expireDate);

        return token;
    }
}
