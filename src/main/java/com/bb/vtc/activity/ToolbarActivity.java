/*
 * Maps this app's toolbar and container view ids into corelib's BaseToolbarActivity for screens
 * that use a normal toolbar layout.
 */
package com.bb.vtc.activity;

import com.bb.corelib.activity.appcompat.BaseToolbarActivity;
import com.bb.vtc.R;

public abstract class ToolbarActivity extends BaseToolbarActivity {
    @Override
    protected int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getContainerResId() {
        return R.id.container;
    }
}
