/*
 * Checked exception that the payment services throw before sending a request, when a required
 * argument is null or empty or the payment body fails to parse.
 */
package com.bb.corelib.payment.service;

public class PaymentServiceException extends Exception {

	private static final long serialVersionUID = 3007840452663850632L;

	public PaymentServiceException() {
		super();
	}

	public PaymentServiceException(String detailMessage) {
		super(detailMessage);
	}

	public PaymentServiceException(Throwable throwable) {
		super(throwable);
	}

	public PaymentServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
