// Stand-in for the Braintree SDK's InvalidArgumentException (a checked exception).
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
