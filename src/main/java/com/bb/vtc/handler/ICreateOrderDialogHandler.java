/*
 * Callback that hands over a stored card treated as the default.
 */
package com.bb.vtc.handler;

import com.bb.corelib.payment.util.StoredCard;

public interface ICreateOrderDialogHandler {
	
	void onHavingDefaultCard(StoredCard card);
	
}
