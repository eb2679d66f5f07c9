package com.bb.corelib.activity.appcompat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bb.corelib.R;
import com.bb.corelib.fragment.NavigationDrawerFragment;
import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.menu.BaseMenuAdapter;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;

import java.util.Stack;

/**
 * Base activity for navigation drawer style
 */

public abstract class BaseNavigationDrawerActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    protected FragmentManager fragmentManager;
    protected Stack<Fragment> fragmentStack;
    protected NavigationDrawerFragment navigationDrawerFragment;
    protected BaseFragment rightFragment;
    protected BaseMenuAdapter adapter;
    protected int containerId;

    // toolbar title
    private CharSequence mTitle;

    // customize toolbar or use actionbar
    private boolean customizeToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must provide drawer_layout and navigation_drawer. When customizeToolbar is
        // set, it must also provide toolbar and toolbar_title.
        setContentView(R.layout.activity_base_drawer);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getBoolean returns false when the key is absent, so any extras bundle overrides
                // an earlier setCustomizeToolbar call. With no extras the earlier value is kept.
                customizeToolbar = bundle.getBoolean(
                        "customize_toolbar");
            }
        }

        fragmentStack = new Stack<>();
        fragmentManager = getSupportFragmentManager();

        if (customizeToolbar) {
            // Only with customizeToolbar does the layout toolbar become the action bar. Otherwise
            // the theme's action bar, if any, is used.
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The drawer icon replaces the up arrow on the home button.
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_drawer);
            // Exactly one of the custom view and the plain title is shown, depending on
            // customizeToolbar.
            actionBar.setDisplayShowCustomEnabled(customizeToolbar);
            actionBar.setDisplayShowTitleEnabled(!customizeToolbar);
        }

        // Looked up through the framework getFragmentManager, not the support one. The cast
        // requires a framework fragment registered under R.id.navigation_drawer.
        navigationDrawerFragment = (
                NavigationDrawerFragment) getFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // set up the drawer
        navigationDrawerFragment.setUp(R.id.navigation_drawer,
                findViewById(R.id.drawer_layout));
        // Called after setUp so subclasses fill the menu of a drawer that is already wired.
        setupNavigationDrawerFragment(navigationDrawerFragment);
    }

    /**
     * If you want to customize toolbar use {@link android.support.v7.widget.Toolbar},
     * you must set id of toolbar is "R.id.toolbar".
     *
     * @param customizeToolbar decide whether use customize toolbar or toolbar is support action bar
     */
    public void setCustomizeToolbar(boolean customizeToolbar) {
        // onCreate reads this flag once to set up the action bar. After that, a change only
        // affects changeActionBarTitle.
        this.customizeToolbar = customizeToolbar;
    }

    /**
     * Set up to display default screen, must implement
     */
    public abstract void showDefaultScreen();

    /**
     * Setup navigation drawer fragment so it can show menu correctly
     *
     * @param navigationDrawerFragment the drawer fragment
     */
    protected abstract void setupNavigationDrawerFragment(NavigationDrawerFragment navigationDrawerFragment);

    /**
     * Add fragment to stack.
     * Fragment is on container with id is containerId
     *
     * @param fragment the fragment want to be added
     */
    public void addFragment(Fragment fragment, int container) {

        // The container id is kept for later calls that pass none. Until one of these overloads
        // runs, it is 0.
        this.containerId = container;

        // add to container and backstack
        addFragment(fragment, false);
    }

    /**
     * Add fragment to stack.
     * Fragment is on container with id is containerId
     *
     * @param fragment the fragment want to be added
     */
    public void addFragment(Fragment fragment) {
        addFragment(fragment, false);
    }

    /**
     * Add fragment to stack.
     * Fragment is on container with id is containerId
     * Clear fragment stack when fromHome is true
     *
     * @param fragment the fragment want to be added
     */
    public void addFragment(Fragment fragment, boolean fromHome) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // fromHome empties fragmentStack and adds an unnamed back-stack entry. fragmentStack is
        // never pushed in this class.
        if (fromHome && fragmentStack != null) {
            // push to backstack
            fragmentStack.clear();
            ft.addToBackStack(null);
        } else {
            // Back-stack entries are named by fragment class name, so popBackStack with that name
            // reaches the latest entry of that class.
            ft.addToBackStack(fragment.getClass().getName());
        }
        // This is add, not replace. Earlier fragments stay in the container beneath the new one,
        // and back pops this transaction.
        ft.add(containerId, fragment);
        ft.commit();
    }

    /**
     * Replace current fragment
     * Fragment is on container with id is containerId
     *
     * @param fragment the fragment want to be added
     */
    public void replaceFragment(Fragment fragment, int container) {

        containerId = container;
        replaceFragment(fragment, false);
    }

    /**
     * Replace current fragment
     * Fragment is on container with id is containerId
     *
     * @param fragment the fragment want to be added
     */
    public void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * Replace current fragment
     * Fragment is on container with id is containerId
     *
     * @param fragment the fragment want to be added
     */
    public void replaceFragment(Fragment fragment, boolean fromHome) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // fromHome is ignored here. No back-stack entry is added, so back does not undo a replace.
        ft.replace(containerId, fragment);
        // This is allowed after state is saved, but the change can then be lost when the activity
        // is restored.
        ft.commitAllowingStateLoss();
    }

    public void changeActionBarTitle(String title) {
        if (customizeToolbar) {
            // With customizeToolbar set, the layout must contain toolbar_title.
            TextView txvToolbarTitle = findViewById(R.id.toolbar_title);
            txvToolbarTitle.setText(title);
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    public void showBackButton(boolean visible) {
        // navigationDrawerFragment is set in onCreate, so these delegating calls only work after
        // it.
        navigationDrawerFragment.showBackButton(visible);
    }

    public void hideLeftButton() {
        navigationDrawerFragment.hideLeftButton();
    }

    /**
     * @param enable indicates disable or enable swipe touch for left side
     */
    public void enableSwipeGesture(boolean enable) {
        navigationDrawerFragment.enableSwipeGesture(enable);
    }

    /**
     * Hide soft keyboard if showing
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentView = getCurrentFocus();
        if (currentView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentView.getWindowToken(), 0);
        }
    }

    /**
     * Hide soft keyboard when touch
     *
     * @param rootView The root view of any kind, but preferable root view of activity
     */
    public void hideSoftKeyboardByTouchingOnView(final View rootView) {

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false keeps the touch unconsumed, so the view still handles it.
                return false;
            }
        });
    }

    /**
     * Show an alert dialog with a message
     *
     * @param title   The title want to show on dialog
     * @param message The message want to show on dialog
     * @param handler Do something when close dialog. Default is null
     */
    public final void showAlert(String title, String message, final IAlertHandler handler) {

        LogUtil.d(this.getClass(), title + " : " + message);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // A null or empty title gives a dialog with no title.
        if (!StringUtil.isNullOrEmpty(title)) {
            alertBuilder.setTitle(title);
        }
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button calls the handler. Closing with back does not.
                        if (handler != null) {
                            handler.onClose();
                        }
                    }
                });
        alertBuilder.create().show();
    }

    /**
     * Show an alert dialog with a message
     *
     * @param message The message want to show on dialog
     * @param handler Do something when close dialog. Default is null
     */
    public final void showAlert(String message, final IAlertHandler handler) {

        showAlert(null, message, handler);
    }

    /**
     * Show an alert dialog with a message
     *
     * @param message The message want to show on dialog
     */
    public final void showAlert(String message) {

        showAlert(null, message, null);
    }

    /**
     * Show an alert dialog with a message
     *
     * @param title   The title want to show on dialog
     * @param message The message want to show on dialog
     */
    public final void showAlert(String title, String message) {

        showAlert(title, message, null);
    }

    /**
     * Show a long toast
     *
     * @param message The message want to show on toast
     * @param postDo  Do something after 4s. Default is null
     */
    public final void showToast(String message, final IAlertHandler postDo) {
        showToast(message, Gravity.CENTER, 0, 0, postDo);
    }

    /**
     * Show a long toast
     *
     * @param message The message want to show on toast
     */
    public final void showToast(String message) {

        showToast(message, null);
    }

    /**
     * Show a long toast
     *
     * @param message The message want to show on toast
     * @param gravity
     * @param xOffset
     * @param yOffset
     * @param postDo  do something after 4s. Default is null
     */
    public final void showToast(String message, int gravity, int xOffset, int yOffset, final IAlertHandler postDo) {

        LogUtil.d(this.getClass(), message);

        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();

        if (postDo != null) {
            // new Handler() binds to the calling thread's Looper, so call this from the main
            // thread or another Looper thread.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    postDo.onClose();
                }
            };

            // delay for 4s
            handler.postDelayed(runnable, 4000);
        }
    }

    /**
     * Show a long toast
     *
     * @param message The message want to show on toast
     * @param gravity
     * @param xOffset
     * @param yOffset
     */
    public final void showToast(String message, int gravity, int xOffset, int yOffset) {

        showToast(message, gravity, xOffset, yOffset, null);
    }
}
