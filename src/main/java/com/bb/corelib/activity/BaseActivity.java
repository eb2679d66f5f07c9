package com.bb.corelib.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bb.corelib.R;
import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;

/**
 * Class similiar to {@link com.bb.corelib.activity.appcompat.BaseActivity}, but uses
 * {@link android.app.Activity} rather than {@link android.support.v7.app.AppCompatActivity}
 */
public class BaseActivity extends Activity
        implements DialogInterface.OnClickListener {
    // waiting dialog
    private ProgressDialog dialog;

    /**
     * Hide soft keyboard if showing
     */
    public void hideSoftKeyboard() {
        // The focused view's window token is what gets passed to hideSoftInputFromWindow.
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentView = getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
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

        // This replaces any touch listener already set on rootView.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still runs after the keyboard is hidden.
                return false;
            }
        });
    }

    /**
     * Show soft keyboard by focusing on a view
     *
     * @param view The view that soft keyboard is focused on
     */
    public void showSoftKeyboardByTouchingOnView(View view) {

        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // A null view, or no input method service, makes this do nothing.
        if (imm != null && view != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Show a progress dialog with a message
     *
     * @param message The message want to show on dialog
     */
    public final void showWaitingDialog(String message) {

        // Only one waiting dialog at a time. While one is showing, further calls are ignored and
        // its message is not changed.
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

        // The reference is kept after dismiss. The next showWaitingDialog creates a new dialog
        // because this one is no longer showing.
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

        // A null title is logged as the text "null".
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
                        // Only the OK button calls the handler. Closing the dialog with back does
                        // not.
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
        // Defaults are centered with no offset.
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
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, normally the main thread.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // This runs 4000 ms after show, however long the toast actually stays on
                    // screen.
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

    /**
     * This does nothing. The interface lets this activity be passed as a dialog click listener,
     * and subclasses override it to react.
     */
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
