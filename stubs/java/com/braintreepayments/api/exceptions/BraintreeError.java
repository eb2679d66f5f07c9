// Stand-in for the Braintree SDK's BraintreeError: an error on one field, with the errors on its
// sub-fields.
package com.braintreepayments.api.exceptions;

import java.util.ArrayList;
import java.util.List;

public class BraintreeError {

    private final String field;
    private final String message;
    private final List<BraintreeError> fieldErrors;

    public BraintreeError(String field, String message, List<BraintreeError> fieldErrors) {
        this.field = field;
        this.message = message;
        this.fieldErrors = new ArrayList<BraintreeError>(fieldErrors);
    }

    public String getMessage() {
        return message;
    }

    /** The error on the named sub-field, or null. */
    public BraintreeError errorFor(String field) {
        return ErrorWithResponse.find(fieldErrors, field);
    }

    String getField() {
        return field;
    }
}
