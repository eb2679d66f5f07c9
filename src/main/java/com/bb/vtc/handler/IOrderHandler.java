/*
 * Declares no methods, so implementing it adds only a type.
 */
package com.bb.vtc.handler;

public interface IOrderHandler {
	
}
