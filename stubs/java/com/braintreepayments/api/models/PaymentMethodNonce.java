// Stand-in for the Braintree SDK's PaymentMethodNonce: the members this app calls (this
// stand-in never creates one, as it declines every card).
package com.braintreepayments.api.models;

public abstract class PaymentMethodNonce {

    protected String nonce;

    public String getNonce() {
        return nonce;
    }
}
