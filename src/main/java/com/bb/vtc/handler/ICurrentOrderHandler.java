/*
 * Callbacks to resume or stop current-order handling and to report status, cancellation or
 * completion.
 */
package com.bb.vtc.handler;

import org.json.JSONObject;

public interface ICurrentOrderHandler {
	
	void resumeHandlingOrder(boolean freeze);

	void stopHandlingOrder();

	void orderNeedCheckStatus(JSONObject data);

	void orderWasCancelled(JSONObject data);

	void orderWasFinished(JSONObject data);
	
}
