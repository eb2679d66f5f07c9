/*
 * Callback invoked once calendar permission has been granted.
 */
package com.bb.vtc.handler;

public interface IEventServiceHandler {

	 void onCalendarPermissionGranted();

}
