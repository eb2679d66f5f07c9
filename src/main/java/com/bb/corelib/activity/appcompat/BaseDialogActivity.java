package com.bb.corelib.activity.appcompat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IDialogActivityHandler;
import com.bb.corelib.handler.IOnBackPressListener;

/**
 * Activity shown as a dialog. It hosts getFragment() as its root page in the container and stacks
 * further pages on the back stack. The navigation icon shows the close icon at the root page and
 * the back icon once a page is stacked; both go back one page, which closes the activity at the
 * root. The same contract as {@link com.bb.corelib.dialog.v4.BaseEmbeddedDialog}, for activities.
 */
public abstract class BaseDialogActivity extends BaseToolbarActivity implements IDialogActivityHandler {

    protected Toolbar toolbar;

    protected abstract int getNavBackResId();

    protected abstract int getNavCloseResId();

    protected abstract BaseFragment getFragment();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Subclasses set their layout in onCreate, so the toolbar and the container exist only
        // from here. setSupportActionBar has already run and put its own navigation listener on
        // the toolbar, which this one replaces.
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toolbar navigation takes the same path as the hardware back key.
                    onBackPressed();
                }
            });
        }

        // After a restore the fragment manager brings back the pages and their back stack itself.
        if (savedInstanceState == null) {
            BaseFragment fragment = getFragment();
            if (fragment != null) {
                fragment.setShouldRetainInstance(false);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The root page is not put on the back stack, so a back press at the root finds
                // nothing to pop and closes the activity.
                transaction.replace(getContainerResId(), fragment, fragment.getClass().getName());
                transaction.commit();
            }
        }
        updateNavigationIcon();
    }

    /**
     * Close icon at the root page, back icon once a page is stacked. A resource id of 0 or less
     * means no icon.
     */
    protected void updateNavigationIcon() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            int resId = getSupportFragmentManager().getBackStackEntryCount() == 0
                    ? getNavCloseResId() : getNavBackResId();
            if (resId > 0) {
                toolbar.setNavigationIcon(resId);
            } else {
                toolbar.setNavigationIcon(null);
            }
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Stacks the page over the current one; back removes it again.
     */
    @Override
    public void addFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(getContainerResId(), fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
        // The transaction runs later, so the count does not include it yet.
        Toolbar toolbar = getToolbar();
        if (toolbar != null && getNavBackResId() > 0) {
            toolbar.setNavigationIcon(getNavBackResId());
        }
    }

    /**
     * Replaces BaseActivity's own fragment stack with the back stack used here. The class name
     * serves as both the tag and the back stack name.
     */
    @Override
    public void addFragment(Fragment fragment) {
        addFragment(fragment, fragment.getClass().getName());
    }

    /**
     * With back true it steps back one page, which closes the activity at the root; with false
     * it closes the activity.
     */
    @Override
    public void dismiss(boolean back) {
        if (back) {
            onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        IOnBackPressListener listener = getBackFragment();
        // When the fragment consumes the event, nothing else happens.
        if (listener != null && listener.onBackPressed()) {
            return;
        }
        if (getSupportFragmentManager().popBackStackImmediate()) {
            updateNavigationIcon();
        } else {
            finish();
        }
    }
}
