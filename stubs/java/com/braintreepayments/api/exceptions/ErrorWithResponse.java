// Stand-in for the Braintree SDK's ErrorWithResponse: a gateway error with its per-field errors.
package com.braintreepayments.api.exceptions;

import java.util.ArrayList;
import java.util.List;

public class ErrorWithResponse extends Exception {

    private final List<BraintreeError> fieldErrors;

    public ErrorWithResponse(String message, List<BraintreeError> fieldErrors) {
        super(message);
        this.fieldErrors = new ArrayList<BraintreeError>(fieldErrors);
    }

    /** The error on the named field, or null. */
    public BraintreeError errorFor(String field) {
        return find(fieldErrors, field);
    }

    static BraintreeError find(List<BraintreeError> errors, String field) {
        for (BraintreeError error : errors) {
            if (error.getField().equals(field)) {
                return error;
            }
        }
        return null;
    }
}
