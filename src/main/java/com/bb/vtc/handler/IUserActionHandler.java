/*
 * Order actions shared by users: close, cancel and view a summary.
 */
package com.bb.vtc.handler;

public interface IUserActionHandler {
	void closeOrder();

	void cancelOrder();

	void viewSummary();
}
