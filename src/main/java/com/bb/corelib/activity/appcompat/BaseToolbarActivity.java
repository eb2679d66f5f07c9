package com.bb.corelib.activity.appcompat;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.corelib.R;
import com.bb.corelib.handler.IOnBackPressListener;

import java.util.Stack;

public abstract class BaseToolbarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate already set both fields. These are fresh ones, equally empty.
        fragmentStack = new Stack<>();
        fragmentManager = getSupportFragmentManager();

        // get toolbar
        Toolbar toolbar = findViewById(
                R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }
    }

    /**
     * Get full size of a view. If is base activity, then container is the whole layout
     *
     * @return The full view
     */
    @Override
    protected View getFullView() {

        // This layout must hold a FrameLayout container and a toolbar with toolbar_title, which
        // setContentView and showBackButton look up.
        View fullView = getLayoutInflater().inflate(R.layout.activity_base_toolbar,
                null);

        return fullView;
    }

    @Override
    public void setContentView(int layoutResID) {
        // This delegates unchanged. The wrapping comes from super, using the getFullView override
        // above.
        super.setContentView(layoutResID);
    }

    /**
     * Show or hide the back button when come to new fragment
     *
     * @param show indicates back button should display or not
     */
    @Override
    public void showBackButton(boolean show) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (show) {
            toolbar.setNavigationIcon(R.mipmap.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routed through onBackPressed so getBackFragment decides first.
                    onBackPressed();
                }
            });

            // offset the title so it stays centered next to the navigation icon
            TextView txvToolbarTitle = findViewById(R.id.toolbar_title);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            ActionBar actionBar = getSupportActionBar();
            // The margin is half the action bar height, so 112 px gives 56 px. Before layout the
            // height is 0, and so is the margin.
            params.rightMargin = actionBar.getHeight() / 2;
            params.gravity = Gravity.CENTER;
            txvToolbarTitle.setLayoutParams(params);
        } else {
            // Only the icon is removed. The click listener set earlier stays on the toolbar.
            toolbar.setNavigationIcon(null);

            TextView txvToolbarTitle = findViewById(R.id.toolbar_title);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            params.rightMargin = 0;
            params.gravity = Gravity.CENTER;
            txvToolbarTitle.setLayoutParams(params);
        }
    }

    /**
     * Get the fragment want to get back pressed events
     *
     * @return The listener handling back pressed events
     */
    protected abstract IOnBackPressListener getBackFragment();

    @Override
    public void onBackPressed() {
        IOnBackPressListener listener = getBackFragment();
        // With no listener the back press goes straight to super.
        // when the fragment consumes the event, intercept it
        if (listener == null || !listener.onBackPressed()) {
            // super here is BaseActivity.onBackPressed, which goes to popFragment rather than
            // straight to finishing.
            super.onBackPressed();
        }
    }
}
