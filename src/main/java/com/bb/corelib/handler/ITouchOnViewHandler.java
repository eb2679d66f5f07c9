/*
 * Single callback that is given the view that was touched.
 */
package com.bb.corelib.handler;

import android.view.View;

public interface ITouchOnViewHandler {
    void onTouchOnView(View view);
}
