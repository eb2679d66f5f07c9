/*
 * Callback asking the driver map to restart waiting for an assigned order.
 */
package com.bb.vtc.handler;

public interface IDriverMapHandler {

	void restartWaitAssignedOrder();
}
