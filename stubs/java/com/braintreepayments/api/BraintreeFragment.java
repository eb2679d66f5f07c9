// Stand-in for the Braintree SDK's BraintreeFragment: the members this app calls. Billing is not
// rebuilt: it holds the listeners and hands them the errors that Card.tokenize reports, on the
// main thread.
package com.braintreepayments.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;

import java.util.ArrayList;
import java.util.List;

public class BraintreeFragment {

    private final List<PaymentMethodNonceCreatedListener> nonceListeners = new ArrayList<PaymentMethodNonceCreatedListener>();
    private final List<BraintreeErrorListener> errorListeners = new ArrayList<BraintreeErrorListener>();

    private BraintreeFragment() {
    }

    /** Throws InvalidArgumentException when there is no authorization string. */
    public static BraintreeFragment newInstance(Activity activity, String authorization) throws InvalidArgumentException {
        if (authorization == null || authorization.isEmpty()) {
            throw new InvalidArgumentException("Authorization provided is invalid: " + authorization);
        }
        return new BraintreeFragment();
    }

    public void addListener(PaymentMethodNonceCreatedListener listener) {
        nonceListeners.add(listener);
    }

    public void addListener(BraintreeErrorListener listener) {
        errorListeners.add(listener);
    }

    /** Tells the error listeners registered by the time the main thread runs the post. */
    void postError(final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BraintreeErrorListener listener : new ArrayList<BraintreeErrorListener>(errorListeners)) {
                    listener.onError(error);
                }
            }
        });
    }
}
