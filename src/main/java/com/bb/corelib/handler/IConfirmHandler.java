/*
 * Serializable callback with one method for confirming and one for cancelling.
 */
package com.bb.corelib.handler;

import java.io.Serializable;

public interface IConfirmHandler extends Serializable {
    void onConfirm();
    void onCancel();
}
