/*
 * Translates Stripe's detected card brand into this library's lowercase brand codes, and those
 * codes into card image resource ids.
 */
package com.bb.corelib.payment.util;

import com.bb.corelib.R;
import com.stripe.android.CardUtils;
import com.stripe.android.model.Card;

public class PaymentUtil {

    public static final String CC_UNKNOWN = "";
    public static final String CC_VISA = "visa";
    public static final String CC_MASTERCARD = "mastercard";
    public static final String CC_DISCOVER = "discover";
    public static final String CC_AMEX = "amex";

    public static String getCardType(String cardNumber){
        String cardType = CardUtils.getPossibleCardType(cardNumber);
        // Brands other than the four listed, including an undetected one, map to CC_UNKNOWN.
        return Card.AMERICAN_EXPRESS.equals(cardType)?CC_AMEX:(Card.DISCOVER.equals(cardType)?CC_DISCOVER:(Card.VISA.equals(cardType)?CC_VISA:(Card.MASTERCARD.equals(cardType)?CC_MASTERCARD:CC_UNKNOWN)));
    }

    public static int getCardImage(String cardType){
        // Lowercasing lets "VISA" match CC_VISA. A null cardType throws here, and an unmatched
        // type returns 0 rather than a resource id.
        String lowerCardType = cardType.toLowerCase();
        return CC_VISA.equals(lowerCardType)? R.mipmap.stp_card_visa:(CC_MASTERCARD.equals(lowerCardType)?R.mipmap.stp_card_mastercard:(CC_DISCOVER.equals(lowerCardType)?R.mipmap.stp_card_discover:(CC_AMEX.equals(lowerCardType)?R.mipmap.stp_card_amex:0)));
    }
}
