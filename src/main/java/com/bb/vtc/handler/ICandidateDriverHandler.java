/*
 * Callbacks for assigning a candidate driver to an order and showing fees.
 */
package com.bb.vtc.handler;

import java.util.List;

public interface ICandidateDriverHandler {
	
	boolean assign(String driverId, String orderId);

	void showFee(List<String> feeIds);
}
