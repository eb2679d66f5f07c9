/*
 * Callback that carries the old and new passwords for a password change.
 */
package com.bb.vtc.handler;

public interface IChangePasswordHandler {
	
	void changePassword(String oldPassword, String newPassword);
}
