/*
 * Supplies the PayPal client id and secret to OkPayPalService. The handler-only getAccessToken
 * fills them in and delegates to the inherited three-argument overload, which delivers its result
 * through the handler.
 */
package com.bb.vtc.service;

import android.content.Context;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.payment.service.OkPayPalService;
import com.bb.corelib.payment.service.PaymentServiceException;

public class PayPalService extends OkPayPalService {
  
  public PayPalService(Context context) {
    super(context);
  }

  public PayPalService(Context context,boolean useCache) {
    super(context,useCache);
  }
  
  @Override
  public void getAccessToken(IServiceResultHandler handler) throws PaymentServiceException {
    String clientId="YOUR_PAYPAL_CLIENT_ID";
    String secretKey= "YOUR_PAYPAL_SECRET";

    getAccessToken(clientId, secretKey, handler);
  }
}
