package com.bb.vtc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bb.vtc.handler.IMapEventHandler;

/**
 * TouchableWrapper laid over the map. TouchableWrapper reports the start of a move on each
 * touch-down and keeps down and move from its children, so every event is handed on to the target
 * view (the map) here, and a short touch reports a click. The target is expected to fill this
 * layout, since the events are passed on with unchanged coordinates.
 */
public class TouchUpRedirectLayout extends TouchableWrapper {
    private static final long CLICK_TIME = 200l;
    private int targetViewId;
    private float downX;
    private float downY;
    private boolean moved;

    public TouchUpRedirectLayout(Context context) {
        super(context);
    }

    public TouchUpRedirectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchUpRedirectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTargetViewId(int targetViewId) {
        this.targetViewId = targetViewId;
    }

    public void setMapEventHandler(IMapEventHandler mapEventHandler) {
        setMapChangeHandler(mapEventHandler);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            moved = false;
        } else if (!moved) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            moved = Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop;
        }

        boolean handled = super.dispatchTouchEvent(event);

        // The target is searched from the root, so it may be a child of this layout or a view
        // under it.
        View targetView = getRootView().findViewById(targetViewId);
        if (targetView != null) {
            targetView.dispatchTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_UP
                && !moved
                && event.getEventTime() - event.getDownTime() < CLICK_TIME) {
            mapEventHandler.onMapClick();
        }
        return handled;
    }
}
