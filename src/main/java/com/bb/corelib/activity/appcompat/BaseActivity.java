package com.bb.corelib.activity.appcompat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bb.corelib.R;
import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;

import java.util.Stack;

/**
 * Class similiar to {@link com.bb.corelib.activity.BaseActivity}, but uses
 * {@link android.support.v7.app.AppCompatActivity} rather than {@link android.app.Activity}
 */
public abstract class BaseActivity extends AppCompatActivity
        implements DialogInterface.OnClickListener {
    // fragment manager
    protected FragmentManager fragmentManager;
    // fragment stacks
    protected Stack<Fragment> fragmentStack;
    // waiting dialog
    protected ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields are set here, so subclasses must call super.onCreate before addFragment or
        // popFragment.
        fragmentStack = new Stack<>();
        fragmentManager = getSupportFragmentManager();

        // get toolbar
        Toolbar toolbar = findViewById(
                getToolbarResId());
        // Before setContentView the toolbar is normally not found and this is skipped.
        // setContentView below installs it again.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }
    }

    /**
     * Get the layout resource id of container
     *
     * @return The container resource id
     */
    protected abstract int getContainerResId();

    /**
     * Get the layout resource id of toolbar
     *
     * @return The toolbar resource id
     */
    protected abstract int getToolbarResId();

    /**
     * Get full size of a view. If is base activity, then container is the whole layout
     *
     * @return The full view
     */
    protected View getFullView() {

        // Inflated with no parent, so layout attributes on the root are dropped. An override must
        // return a layout holding a FrameLayout with id container and the view named by
        // getToolbarResId.
        View fullView = getLayoutInflater().inflate(R.layout.activity_base,
                null);

        return fullView;
    }

    @Override
    public void setContentView(int layoutResID) {
        View fullView = getFullView();
        FrameLayout container = fullView.findViewById(
                R.id.container);
        // attachToRoot true adds the inflated layout straight into the container.
        getLayoutInflater().inflate(layoutResID, container, true);
        super.setContentView(fullView);

        // set toolbar as the toolbar of activity
        Toolbar toolbar = findViewById(
                getToolbarResId());
        // Looked up after super.setContentView, since only then is the toolbar in the window
        // hierarchy.
        setSupportActionBar(toolbar);
        // set action bar for use
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // set default
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);

        }
    }

    /**
     * Add a fragment to stack
     *
     * @param fragment the fragment want to add to stack.
     *                 Current fragment is the fragment on top stack
     */
    public void addFragment(Fragment fragment) {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // add keeps the current fragment, hidden below, so popFragment can show it again. The
        // transaction is never added to the back stack, so fragmentStack alone keeps the order.
        ft.add(getContainerResId(), fragment);

        if (fragmentStack.size() > 0) {
            // pause current
            fragmentStack.lastElement().onPause();
            ft.hide(fragmentStack.lastElement());
        }

        fragmentStack.push(fragment);
        // commit is asynchronous and throws IllegalStateException if called after the activity
        // state is saved.
        ft.commit();
    }

    /**
     * Pop the fragment on top, show the next fragment
     */
    public void popFragment() {

        // A stack of two or more is popped here. With one fragment or none, back goes to the
        // default handling, which leaves fragmentStack unchanged.
        if (fragmentStack.size() >= 2) {
            // begin transaction
            FragmentTransaction ft = fragmentManager.beginTransaction();

            // pause current
            fragmentStack.lastElement().onPause();
            // remove and get current
            ft.remove(fragmentStack.pop());

            // resume previous
            fragmentStack.lastElement().onResume();
            ft.show(fragmentStack.lastElement());

            ft.commit();
        } else {
            // This calls super, not this.onBackPressed, because onBackPressed routes back here and
            // would recurse.
            super.onBackPressed();
        }
    }

    /**
     * Show or hide the back button when come to new fragment
     *
     * @param show indicates back button should display or not
     */
    public abstract void showBackButton(boolean show);

    @Override
    public void onBackPressed() {

        // Every back press goes through the fragment stack first.
        popFragment();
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
     * Show a progress dialog with a message
     *
     * @param message The message want to show on dialog
     */
    public final void showWaitingDialog(String message) {

        // Ignored while a waiting dialog is showing, so its message is not changed.
        if (dialog == null || !dialog.isShowing()) {
            dialog = ProgressDialog.show(this, null, message);
            dialog.setOwnerActivity(this);
        }
    }

    /**
     * Show a progress dialog with a title and a message
     *
     * @param title   The title want to show on dialog
     * @param message The message want to show on dialog
     */
    public final void showWaitingDialog(String title, String message) {

        if (dialog == null || !dialog.isShowing()) {
            dialog = ProgressDialog.show(this, title, message);
            dialog.setOwnerActivity(this);
        }
    }

    /**
     * Hide the progress dialog if showing
     */
    public final void hideWaitingDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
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

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onDestroy() {
        // Dismiss before super.onDestroy so the dialog window does not outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
