/*
 * Hides or shows the soft keyboard, directly or through touches on a view.
 */
package com.bb.corelib.handler;

import android.view.View;

public interface ISoftKeyboardHandler {
    void hideSoftKeyboardByTouchingOnView(View view);
    void hideSoftKeyboard();
    void showSoftKeyboardByTouchingOnView(View view);
}
