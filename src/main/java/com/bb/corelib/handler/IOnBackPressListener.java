/*
 * True means the press was consumed; false lets the caller handle it.
 */
package com.bb.corelib.handler;

public interface IOnBackPressListener {
    boolean onBackPressed();
}
