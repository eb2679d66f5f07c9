/*
 * Tokenizes a stored card through a Braintree fragment and reports the outcome to the caller's
 * IServiceResultHandler under service id 2901. storeCard fills a CardBuilder from the StoredCard,
 * starts Card.tokenize, then registers a nonce listener and an error listener on the same
 * fragment. A nonce yields a BraintreeStoredCard carrying the last four digits, expiry, the nonce
 * and a gateway access token loaded from DataService. An error, or an invalid authorization
 * string, yields a result with ServiceError code 3 and the exception's message.
 */
package com.bb.vtc.service;

import android.app.Activity;
import android.content.Context;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.payment.service.OkBraintreeService;
import com.bb.corelib.payment.service.PaymentServiceException;
import com.bb.corelib.payment.util.StoredCard;
import com.bb.corelib.service.ServiceError;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.LogUtil;
import com.bb.vtc.model.BraintreeAccessToken;
import com.bb.vtc.model.BraintreeStoredCard;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.exceptions.BraintreeError;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;

import org.json.JSONObject;

public class BraintreeService extends OkBraintreeService {
    /**
     * Host for BraintreeFragment.newInstance; it is set only by the Activity constructor and stays
     * null with either Context constructor.
     */
    Activity activity;

    public BraintreeService(Context context) {
        super(context);
    }

    public BraintreeService(Context context, boolean useCache) {
        super(context, useCache);
    }

    /**
     * The superclass gets the application context, while the activity itself is kept for attaching
     * the payment fragment.
     */
    public BraintreeService(Activity activity) {
        super(activity.getApplicationContext());
        this.activity = activity;
    }

    @Override
    public void storeCard(final StoredCard card, String accessToken, final IServiceResultHandler handler) throws PaymentServiceException {
        BraintreeFragment mBraintreeFragment;
        try {
            // An unusable accessToken makes newInstance throw InvalidArgumentException; then
            // nothing is tokenized and handler gets an error result.
            mBraintreeFragment = BraintreeFragment.newInstance(activity, accessToken);
            CardBuilder cardBuilder = new CardBuilder();
            cardBuilder.cardNumber(card.getNumber());
            cardBuilder.cvv(card.getCvc());
            cardBuilder.expirationMonth(card.getExpMonth());
            cardBuilder.expirationYear(card.getExpYear());
            // The outcome of tokenizing reaches handler only through the two listeners registered
            // next, not as a return value.
            Card.tokenize(mBraintreeFragment, cardBuilder);

            mBraintreeFragment.addListener(new PaymentMethodNonceCreatedListener() {
                @Override
                public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
                    LogUtil.d(getClass(), "+++ Nonce: " + paymentMethodNonce.getNonce());

                    BraintreeStoredCard bCard = new BraintreeStoredCard();
                    // Only the last four digits are stored, both as number and as last4; the full
                    // card number is not copied.
                    bCard.setNumber(card.calculateLast4());
                    bCard.setType(card.getType());
                    bCard.setPaymentMethodNonce(paymentMethodNonce.getNonce());
                    bCard.setPayerId(card.getPayerId());
                    bCard.setExpYear(card.getExpYear());
                    // Expiry month uses the two-digit form here, while tokenizing used
                    // getExpMonth.
                    bCard.setExpMonth(card.getExpMonthIn2Digits());
                    bCard.setDefault(true);
                    bCard.setToken("");
                    bCard.setLast4(card.calculateLast4());

                    // The access token comes from the payment gateway that DataService reports as
                    // enabled, not from the accessToken argument.
                    JSONObject tempT = DataService.loadEnabledPaymentGateway(context);
                    BraintreeAccessToken at = BraintreeAccessToken.fromPaymentGateway(tempT);
                    bCard.setAccessToken(at);

                    ServiceResult result = new ServiceResult();
                    result.setData(bCard);
                    // Success and every failure path share service id 2901; only the success
                    // result carries data and no error.
                    result.setServiceId(2901);
                    handler.onReceiveResult(result);
                }
            });
            mBraintreeFragment.addListener(new BraintreeErrorListener() {
                @Override
                public void onError(Exception error) {
                    // Field-level detail is only logged for an expiration-month error; every error
                    // below still yields the same generic result.
                    if (error instanceof ErrorWithResponse) {
                        ErrorWithResponse errorWithResponse = (ErrorWithResponse) error;
                        BraintreeError cardErrors = errorWithResponse.errorFor("creditCard");
                        if (cardErrors != null) {
                            // There is an error with the card.
                            BraintreeError expirationMonthError = cardErrors.errorFor("expirationMonth");
                            if (expirationMonthError != null) {
                                // There is an error with the expiration month.
                                LogUtil.d(getClass(), "+++ Error: " + expirationMonthError.getMessage());
                            }
                        }
                    }
                    ServiceResult results = new ServiceResult();
                    results.setServiceId(2901);
                    // Code 3 with the exception's localized message; the catch block reports an
                    // invalid authorization the same way.
                    results.addServiceError(new ServiceError(3,error.getLocalizedMessage()));
                    handler.onReceiveResult(results);
                }
            });
        } catch (InvalidArgumentException e) {
            // There was an issue with your authorization string.
            e.printStackTrace();
            ServiceResult results = new ServiceResult();
            results.setServiceId(2901);
            results.addServiceError(new ServiceError(3, e.getLocalizedMessage()));
            handler.onReceiveResult(results);
        }
    }

}
