/*
 * Serializable callback for an alert closing, so it can be put in Bundles.
 */
package com.bb.corelib.handler;

import java.io.Serializable;

public interface IAlertHandler extends Serializable {
    void onClose();
}
