/*
 * Wraps map content in a FrameLayout and reports the start of each touch to a map event handler.
 * dispatchTouchEvent consumes the down event itself, records when it happened and calls
 * onMapStartMove, so setMapChangeHandler must be called before the first touch.
 */
package com.bb.vtc.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bb.corelib.util.LogUtil;
import com.bb.vtc.handler.IMapEventHandler;

public class TouchableWrapper extends FrameLayout {
    private static final long SCROLL_TIME = 200l;
    private long lastTouched = 0;
    private View touchedView;
    protected IMapEventHandler mapEventHandler;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMapChangeHandler(IMapEventHandler mapEventHandler) {
        this.mapEventHandler = mapEventHandler;
    }

    public void setTouchedView(View touchedView) {
        this.touchedView = touchedView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;

        // Only down and move are intercepted. Down returns true so the rest of the gesture keeps
        // arriving here, move returns false without reaching children, and every other action,
        // such as up or cancel, goes through normal FrameLayout dispatch.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastTouched = SystemClock.uptimeMillis();
                mapEventHandler.onMapStartMove();
                handled = true;
                break;

            case MotionEvent.ACTION_MOVE:
                LogUtil.d(getClass(), "Move");
                break;

            default:
                handled = super.dispatchTouchEvent(event);
                break;
        }

        return handled;
    }
}
