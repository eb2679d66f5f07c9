// Stand-in for the Stripe SDK's Token: a card token, made by the Stripe stand-in with fresh ids.
package com.stripe.android.model;

import java.util.UUID;

public class Token {

    private final String id;
    private final Card card;

    public Token(Card card) {
        this.id = "tok_" + newId();
        this.card = card.withId("card_" + newId());
    }

    public String getId() {
        return id;
    }

    public Card getCard() {
        return card;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }
}
