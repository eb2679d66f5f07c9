// Stand-in for the Braintree SDK's CardBuilder: holds the card details given to Card.tokenize.
package com.braintreepayments.api.models;

/**
 * Nothing here reads these values; the SDK sends them when tokenizing.
 */
public class CardBuilder {

    private String cardNumber;
    private String cvv;
    private String expirationMonth;
    private String expirationYear;

    public CardBuilder cardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public CardBuilder cvv(String cvv) {
        this.cvv = cvv;
        return this;
    }

    public CardBuilder expirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
        return this;
    }

    public CardBuilder expirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
        return this;
    }
}
