/*
 * Click callback that carries a message type and a service position.
 */
package com.bb.vtc.handler;

public interface ITopMessangeHandler {

	public void onClick(int messageType, int servicePosition);
}
