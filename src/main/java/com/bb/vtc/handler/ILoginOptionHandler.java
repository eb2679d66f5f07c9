/*
 * Callbacks for choosing to log in as a client or as a driver.
 */
package com.bb.vtc.handler;

public interface ILoginOptionHandler {
	
	void loginAsClient();
	
	void loginAsDriver();
}
