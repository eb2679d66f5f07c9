/*
 * Requests to show or hide the soft keyboard, either directly or in response to touching a given
 * view.
 */
package com.bb.vtc.handler;

import android.view.View;

public interface ISoftKeyboardHandler {
	
	void showSoftKeyboard();
	
	void hideSoftKeyboard();
	
	void showSoftKeyboardByTouchingOnView(View view);
	
	void hideSoftKeyboardByTouchingOnView(View view);
}
