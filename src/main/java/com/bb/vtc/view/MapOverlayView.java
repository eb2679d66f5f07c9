package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Base of the views laid over the map. Each constructor inflates getLayoutId() into this view, so
 * the children are in place when the framework calls onFinishInflate, where subclasses bind them.
 * A view built in code gets its children too, but no onFinishInflate call.
 */
public abstract class MapOverlayView extends FrameLayout {
    protected Context context;

    public MapOverlayView(Context context) {
        super(context);
        init(context);
    }

    public MapOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    public MapOverlayView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    protected abstract int getLayoutId();

    public void setContext(Context context) {
        this.context = context;
    }

    private void init(Context context) {
        this.context = context;
        // The layout editor has no resources of the app, so nothing is inflated there.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        }
    }
}
