// Stand-in for the Stripe SDK's Stripe client: the members this app calls. Billing is not
// rebuilt: createToken declines every card (onError, on the main thread) unless a test sets
// approveCards, which makes it hand back a token for the card instead.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    /** Test switch: true makes createToken hand back a token; false (the default) declines. */
    public static volatile boolean approveCards;

    public Stripe(Context context, String publishableKey) {
    }

    public void createToken(final Card card, final TokenCallback callback) {
        final boolean approved = approveCards;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (approved) {
                    callback.onSuccess(new Token(card));
                } else {
                    callback.onError(new Exception("Your card was declined."));
                }
            }
        });
    }
}
