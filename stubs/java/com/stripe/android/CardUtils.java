// Stand-in for the Stripe SDK's CardUtils: the brand of a card number, from the number prefixes
// in Card.
package com.stripe.android;

import com.stripe.android.model.Card;

public class CardUtils {

    private CardUtils() {
    }

    /** One of Card's brand names (AMERICAN_EXPRESS ... UNKNOWN). */
    public static String getPossibleCardType(String cardNumber) {
        if (cardNumber == null) {
            return Card.UNKNOWN;
        }
        String number = cardNumber.replaceAll("\\s", "");
        if (startsWithAny(number, Card.PREFIXES_AMERICAN_EXPRESS)) {
            return Card.AMERICAN_EXPRESS;
        } else if (startsWithAny(number, Card.PREFIXES_DISCOVER)) {
            return Card.DISCOVER;
        } else if (startsWithAny(number, Card.PREFIXES_VISA)) {
            return Card.VISA;
        } else if (startsWithAny(number, Card.PREFIXES_MASTERCARD)) {
            return Card.MASTERCARD;
        }
        return Card.UNKNOWN;
    }

    private static boolean startsWithAny(String number, String[] prefixes) {
        for (String prefix : prefixes) {
            if (number.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
