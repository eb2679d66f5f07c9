// Stand-in for the Stripe SDK's Card model: the members this app calls. The prefixes are the
// issuer number ranges of each brand.
package com.stripe.android.model;

import com.stripe.android.CardUtils;

public class Card {

    public static final String AMERICAN_EXPRESS = "American Express";
    public static final String DISCOVER = "Discover";
    public static final String VISA = "Visa";
    public static final String MASTERCARD = "MasterCard";
    public static final String UNKNOWN = "Unknown";

    public static final String[] PREFIXES_AMERICAN_EXPRESS = {"34", "37"};
    public static final String[] PREFIXES_DISCOVER = {"6011", "644", "645", "646", "647", "648", "649", "65"};
    public static final String[] PREFIXES_VISA = {"4"};
    // 51-55 and 2221-2720
    public static final String[] PREFIXES_MASTERCARD = {"51", "52", "53", "54", "55",
            "2221", "2222", "2223", "2224", "2225", "2226", "2227", "2228", "2229",
            "223", "224", "225", "226", "227", "228", "229", "23", "24", "25", "26", "270", "271", "2720"};

    private final String number;
    private final String cvc;
    private final Integer expMonth;
    private final Integer expYear;
    private final String id;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this(number, expMonth, expYear, cvc, null);
    }

    private Card(String number, Integer expMonth, Integer expYear, String cvc, String id) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
        this.id = id;
    }

    /** The same card as stored by Stripe under an id. */
    Card withId(String id) {
        return new Card(number, expMonth, expYear, cvc, id);
    }

    /** Null for a card not yet stored by Stripe. */
    public String getId() {
        return id;
    }

    public String getLast4() {
        if (number == null || number.length() < 4) {
            return null;
        }
        return number.substring(number.length() - 4);
    }

    public String getBrand() {
        return CardUtils.getPossibleCardType(number);
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }
}
