/*
 * Chooses the payment backend from PaymentConfig's service code: 1 gives PayPalService, 3 gives
 * BraintreeService, and any other code falls back to PayPal.
 */
package com.bb.vtc.service;

import android.app.Activity;

import com.bb.corelib.payment.service.IPaymentService;
import com.bb.corelib.payment.util.PaymentConfig;

public class PaymentServiceFactory {
  private static final int PAYPAL = 1;
  private static final int BRAINTREE = 3;

  public static IPaymentService getPaymentService(Activity cxt) {
    IPaymentService paymentService = null;
    switch (PaymentConfig.getInstance().getService()) {
      case PAYPAL:
        paymentService = new PayPalService(cxt.getApplicationContext());
        break;
      case BRAINTREE:
        // Braintree receives the Activity itself, while PayPal receives only the application
        // context.
        paymentService = new BraintreeService(cxt);
        break;
      default:
        paymentService = new PayPalService(cxt.getApplicationContext());
        break;
    }
    return paymentService;
  }
}
