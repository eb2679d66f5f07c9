/*
 * An assigned-order screen that keeps all of BaseOrderAssignedFragment's behaviour unchanged.
 */
package com.bb.vtc.fragment;

public class OrderAssignedFragment extends BaseOrderAssignedFragment {

	public OrderAssignedFragment() {
		super();
	}

	@Override
	public void loadControls() {
		super.loadControls();
	}
}
