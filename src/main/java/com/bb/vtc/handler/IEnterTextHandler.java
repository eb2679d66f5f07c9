/*
 * Callback that receives text entered by the user.
 */
package com.bb.vtc.handler;

public interface IEnterTextHandler {

	void onEnterText(String text);
	
}
