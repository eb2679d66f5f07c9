/*
 * Single callback run when a toast disappears from the screen.
 */
package com.bb.corelib.handler;

public interface IToastHandler {
    void onDisappear();
}
