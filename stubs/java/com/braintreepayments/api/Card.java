// Stand-in for the Braintree SDK's Card: the members this app calls. There is no Braintree
// gateway here, so every card is declined: tokenize reports an error to the fragment's listeners.
package com.braintreepayments.api;

import com.braintreepayments.api.exceptions.BraintreeError;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;

import java.util.Collections;

public class Card {

    private Card() {
    }

    public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
        fragment.postError(new ErrorWithResponse("Card declined: no payment gateway available",
                Collections.<BraintreeError>emptyList()));
    }
}
