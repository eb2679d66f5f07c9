/*
 * Process-wide payment settings held in one eagerly created instance: the chosen service constant
 * and a sandbox flag, with setters that return the instance for chaining. The URL lookup turns the
 * sandbox flag into the key "1" or "0" for the per-service host table.
 */
package com.bb.corelib.payment.util;

import com.bb.corelib.util.StringUtil;

import java.util.Hashtable;

public class PaymentConfig {
    private static PaymentConfig instance = new PaymentConfig();
    public static final int PAYPAL=1;
    public static final int STRIPE=2;
    public static final int BRAINTREE=3;
    /**
     * Starts at 0, which matches none of the service constants until setService is called.
     */
    int service = 0;
    boolean sandboxMode=true;
    private Hashtable<String, String> paypalUrl = new Hashtable<>();
    private Hashtable<String, String> stripeUrl ;
    private PaymentConfig(){
        paypalUrl.put("1","https://api.sandbox.paypal.com");
        paypalUrl.put("0","https://api.paypal.com");

        stripeUrl = new Hashtable<>();
        stripeUrl.put("1","https://api.sandbox.paypal.com--" );
        stripeUrl.put("0","https://api.paypal.com--" );
    }

    public static PaymentConfig getInstance() {
        return instance;
    }

    public PaymentConfig setSandboxMode(boolean sandboxMode){
        this.sandboxMode = sandboxMode;
        return this;
    }

    public boolean isSandboxMode() {
        return sandboxMode;
    }

    public PaymentConfig setService(int service){
        this.service = service;
        return this;
    }

    public int getService(){
        return service;
    }

    public String getServiceName(){
        return service==PAYPAL?"paypal":(service==BRAINTREE?"braintree": StringUtil.emptyValue);
    }

    public String getPaymentServiceUrl(){

        // Returns null for any service other than PAYPAL or STRIPE, including the default 0. For
        // example, PAYPAL with sandbox off reads key "0".
        return service==PAYPAL?paypalUrl.get(sandboxMode?"1":"0"):(service==STRIPE?stripeUrl.get(sandboxMode?"1":"0"):null);
    }

}
