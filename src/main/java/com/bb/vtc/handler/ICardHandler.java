/*
 * Callbacks for selecting or opening a card given as JSON.
 */
package com.bb.vtc.handler;

import org.json.JSONObject;

public interface ICardHandler {
	void onSelectCard(JSONObject data);
	void onOpenCard(JSONObject data);
}
