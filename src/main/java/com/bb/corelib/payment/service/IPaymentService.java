/*
 * Contract for payment back ends: get an access token, then pass it to the calls that store or
 * delete a card and charge a stored card, with outcomes going to the given handler.
 */
package com.bb.corelib.payment.service;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.payment.util.StoredCard;

public interface IPaymentService {
	
	/**
	 * Service ids put on each ServiceResult so parsing can tell replies apart.
	 */
	int GET_ACCESS_TOKEN = 1901;
	int STORE_CARD = 2901;
	int DELETE_CARD = 2902;
	int PAY = 3901;

	void getAccessToken(IServiceResultHandler resultHandler) throws PaymentServiceException;
	void getAccessToken(String clientID, String secret, IServiceResultHandler resultHandler) throws PaymentServiceException;
	void storeCard(StoredCard card, String accessToken, IServiceResultHandler resultHandler) throws PaymentServiceException;
	void deleteCard(String storedCardId, String accessToken, IServiceResultHandler resultHandler) throws PaymentServiceException;
	void pay(String amount, String currency, String description, String storedCardId, String accessToken, IServiceResultHandler resultHandler) throws PaymentServiceException;

}
