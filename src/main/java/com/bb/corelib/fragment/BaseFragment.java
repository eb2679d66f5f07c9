/*
 * Base for framework fragments. It logs each lifecycle callback and always retains its instance.
 * It keeps the soft keyboard hidden when the host window opens, hides the options menu while
 * stopped, and asks the subclass to update its toolbar on every resume. One progress dialog, held
 * in the dialog field, is shared by the waiting-dialog helpers and dismissed on both detach and
 * destroy. The other helpers build alerts and toasts on the current activity and hide or show the
 * soft keyboard.
 */
package com.bb.corelib.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bb.corelib.R;
import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IToastHandler;
import com.bb.corelib.handler.ITouchOnViewHandler;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;

public abstract class BaseFragment extends Fragment
{
    /**
     * Assigned in onActivityCreated and not read within this class. Subclasses can use it once
     * that callback has run.
     */
    protected Activity activity;
    /**
     * The single progress dialog shared by showWaitingDialog, hideWaitingDialog, onDetach and
     * onDestroy. It is replaced by a new dialog only when the previous one is no longer showing.
     */
    protected ProgressDialog dialog;
    protected View view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Retention is requested unconditionally, so fields such as dialog outlive a configuration
        // change. The activity field is reassigned here to the new host.
        setRetainInstance(true);
        activity = getActivity();
        // Keeps the soft keyboard from opening automatically when the host window first appears.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        LogUtil.d(getClass(), "onActivityCreated");
    }


    @Override
    @SuppressLint("NewApi")
    public void onAttach(Context context)
    {
        LogUtil.d(getClass(), "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        LogUtil.d(getClass(), "onDetach");
        // A retained instance skips onDestroy on recreation, so the dialog is dismissed here too.
        if(dialog!=null && dialog.isShowing())
            dialog.dismiss();
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        LogUtil.d(getClass(), "onHiddenChanged");
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause()
    {
        LogUtil.d(getClass(), "onPause");
        super.onPause();
    }

    @Override
    public void onResume()
    {
        LogUtil.d(getClass(), "onResume");
        super.onResume();
        // Toolbar state is left to the subclass and refreshed each time the fragment comes back to
        // the foreground.
        updateToolbar();
    }

    @Override
    public void onStart()
    {
        LogUtil.d(getClass(), "onStart");
        super.onStart();
        // onStop hid the options menu; it comes back as the pager's visible hint (true elsewhere).
        setMenuVisibility(getUserVisibleHint());
    }



    @Override
    public void onStop()
    {
        LogUtil.d(getClass(), "onStop");
        super.onStop();
        // Pairs with onStart: the options menu stays hidden for as long as the fragment is
        // stopped.
        setMenuVisibility(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        LogUtil.d(getClass(), "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    //show toolbar or not
    protected abstract void updateToolbar();


    /**
     * If a dialog is already showing, nothing happens and its text is not changed. Calling
     * showWaitingDialog("Loading") and then showWaitingDialog("Saving") keeps "Loading" on screen.
     * A dialog that was dismissed or never created is replaced by a new one owned by the current
     * activity.
     */
    public final void showWaitingDialog(String message)
    {
        if (dialog == null) {
            dialog = ProgressDialog.show(getActivity(), null, message);
            dialog.setOwnerActivity(getActivity());
        } else if (!dialog.isShowing()) {
            dialog = ProgressDialog.show(getActivity(), null, message);
            dialog.setOwnerActivity(getActivity());
        }

    }

    /**
     * Follows the same reuse rule as the message-only overload, and adds a title.
     */
    public final void showWaitingDialog(String title, String message)
    {
        if (dialog == null) {
            dialog = ProgressDialog.show(getActivity(), title, message);
            dialog.setOwnerActivity(getActivity());
        } else if (!dialog.isShowing()) {
            dialog = ProgressDialog.show(getActivity(), title, message);
            dialog.setOwnerActivity(getActivity());
        }
    }


    public final void hideWaitingDialog()
    {
        if(dialog!=null && dialog.isShowing())
            dialog.dismiss();
    }

    public final void showAlert(String message)
    {
        showAlert(null, message, null);
    }

    /**
     * Builds a new AlertDialog on each call with a single OK button. A null or empty title is
     * skipped, so no title is set.
     */
    public final void showAlert(String title, String message, IAlertHandler handler)
    {
        LogUtil.d(getClass(), title + " : " + message);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

        if (!StringUtil.isNullOrEmpty(title))
            alertBuilder.setTitle(title);

        alertBuilder.setMessage(message);


        alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (handler != null)
                    handler.onClose();
            }
        });

        AlertDialog dialog = alertBuilder.create();
        // With a handler, the dialog cannot be cancelled by back press or an outside touch, so
        // closing it goes through OK and onClose runs. Without a handler it can be dismissed
        // freely.
        dialog.setCancelable(handler == null);
        dialog.show();
    }

    public final void showAlert(String title, String message)
    {
        showAlert(title, message, null);
    }


    public final void showToast(String message, IToastHandler handler)
    {
        // Centers the toast with zero offsets.
        showToast(message, Gravity.CENTER, 0, 0, handler);
    }

    public final void showToast(String message)
    {
        showToast(message, null);
    }


    public final void showToast(String message, int position, int x, int y)
    {
        showToast(message, position, x, y, null);
    }

    /**
     * Always shows a long toast. position, x and y go to Toast.setGravity as the gravity and
     * offsets.
     */
    public final void showToast(String message, int position, int x, int y, final IToastHandler handler)
    {
        LogUtil.d(getClass(), message);
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
        toast.setGravity(position, x, y);
        // The message TextView is found by the platform id. When the toast layout has no such
        // view, the text alignment is left as it is.
        TextView v = toast.getView().findViewById(android.R.id.message);
        if (v != null)
            v.setGravity(Gravity.CENTER);
        toast.show();

        if (handler != null) {
            // The handler is notified on a fixed 4000 ms timer (1000 * 4), not when the toast
            // actually disappears. new Handler() binds to the calling thread's Looper, so this
            // must be called from a thread that has one.
            new Handler().postDelayed(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            handler.onDisappear();
                        }
                    }, 1000 * 4);
        }

    }

    @Override
    public void onDestroy()
    {
        if(dialog!=null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Removes only this fragment through the framework FragmentManager, without adding a back
     * stack entry.
     */
    protected void remove()
    {
        getActivity().getFragmentManager()
                .beginTransaction().remove(this).commit();
    }

    public void hideSoftKeyboard()
    {
        // Hides the keyboard using whichever view in the activity currently has focus. When no
        // view has focus, nothing happens.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getActivity().getCurrentFocus();

        if (focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * The handler runs after the keyboard is hidden, for every touch event on rootView (down, move
     * and up). Returning false lets the view go on handling the touch. Any touch listener already
     * on rootView is replaced.
     */
    public void hideSoftKeyboardByTouchingOnView(View rootView, final ITouchOnViewHandler handler){
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                handler.onTouchOnView(rootView);
                return false;
            }
        });
    }

    public void hideSoftKeyboardByTouchingOnView(View rootView){
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });
    }

    /**
     * Requests the keyboard for view at once; no touch listener is installed. A null view or a
     * missing service does nothing.
     */
    public void showSoftKeyboardByTouchingOnView(View view){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if( imm != null && view != null) {
            imm.showSoftInput(view, 0);
        }
    }
}
