/*
 * Callbacks that report a stored card that was selected or updated.
 */
package com.bb.vtc.handler;

import com.bb.corelib.payment.util.StoredCard;

public interface IPaymentConfigHandler {
	void onSelectedCard(StoredCard card);

	void onUpdatedCard(StoredCard card);
}
