/*
 * Support-library base fragment. It logs lifecycle callbacks, can retain itself, refreshes the
 * subclass toolbar on start and resume, and hides the options menu while stopped. Four injected
 * handlers decide where child fragments go and how the screen is dismissed, with an embedded
 * dialog checked before a dialog activity; authHandler logs out on an expired session. The
 * activity and application context fields, set in onActivityCreated, feed the helpers for one
 * progress dialog, alerts, confirms, toasts, keyboard control and a notification sound. onDestroy
 * dismisses the dialog and releases the player.
 */
package com.bb.corelib.fragment.v4;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bb.corelib.R;
import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.handler.IDialogActivityHandler;
import com.bb.corelib.handler.IEmbeddedDialogHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.corelib.handler.IToastHandler;
import com.bb.corelib.handler.ITouchOnViewHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;

public abstract class BaseFragment extends Fragment {
    /**
     * Four optional collaborators, set through setters and passed on to children by
     * addFragmentOnDialog. Each may stay null.
     */
    protected IAuthHandler authHandler;
    protected IMenuHandler menuHandler;
    protected IEmbeddedDialogHandler embeddedDialogHandler;
    protected IDialogActivityHandler dialogActivityHandler;

    /**
     * Read only in onCreate, so setShouldRetainInstance must be called before the fragment is
     * created to have any effect. Changing it later neither turns retention on nor off.
     */
    protected boolean shouldRetainInstance = true;
    /**
     * True from onSaveInstanceState until the next onResume, marking the span in which state has
     * already been saved.
     */
    protected boolean savedState;

    /**
     * The current notification player. playSound replaces it and onDestroy releases it.
     */
    protected MediaPlayer mediaPlayer;

    protected Activity activity;
    /**
     * Application context, so the player built in playSound is not tied to the activity instance.
     */
    protected Context context;
    protected ProgressDialog dialog;
    protected View view;

    public void setShouldRetainInstance(boolean flag)
    {
        this.shouldRetainInstance = flag;
    }

    public void setMenuHandler(IMenuHandler menuHandler) {
        this.menuHandler = menuHandler;
    }

    public void setAuthHandler(IAuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    public void setEmbeddedDialogHandler(IEmbeddedDialogHandler handler)
    {
        this.embeddedDialogHandler = handler;
    }

    public void setDialogActivityHandler(IDialogActivityHandler handler){
        this.dialogActivityHandler = handler;
    }

    /**
     * A shared toast. To prevent toasts from accumulating one by one
     */
    public static Toast toast = null;

    /** Use this method to replace any toast that is still showing */
    public static void showToast(Context context, String msg){
        // The toast field is static and shared by every instance of this class and its subclasses,
        // so a message from one screen cancels another screen's toast. The instance showToast
        // overloads do not use this field and cancel nothing.
        if(toast != null){
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        savedState = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // activity and context stay null until this callback runs. showWaitingDialog, playSound
        // and getToolbar depend on them.
        context = activity.getApplicationContext();
        LogUtil.d(getClass(), "onActivityCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(shouldRetainInstance) {
            setRetainInstance(true);
        }
        LogUtil.d(getClass(), "onCreate");
    }

    /**
     * Returns true whenever the result carries the expired-session error, even when there is no
     * authHandler to log out, so callers should stop processing on true. False means the result is
     * not a session expiry.
     */
    protected boolean handleSessionExpired(ServiceResult serviceResult){
        if(serviceResult.containsExpriredError()) {
            if(authHandler!=null)
                authHandler.doLogout();
            return true;
        }
        return false;
    }


    /**
     * Call this method to add a fragment to the hosting dialog, passing on this fragment's handlers
     */
    public void addFragmentOnDialog(BaseFragment fragment) {
        // The handlers are copied before the branch, so the child gets all four even when neither
        // host handler is set and the child is added nowhere.
        fragment.setEmbeddedDialogHandler(embeddedDialogHandler);
        fragment.setDialogActivityHandler(dialogActivityHandler);
        fragment.setAuthHandler(authHandler);
        fragment.setMenuHandler(menuHandler);

        // Case 1: run in an embedded dialog
        if (embeddedDialogHandler != null) {
            // When both hosts are set, the embedded dialog wins and only it receives the fragment.
            embeddedDialogHandler.replaceFragment(fragment);

            // Case 2: Run on Dialog Activity
        } else if (dialogActivityHandler != null) {
            dialogActivityHandler.addFragment(fragment);
        }
    }

    /**
     * Uses the same precedence as addFragmentOnDialog and passes back through. False tells the
     * caller that no dialog host exists and nothing was dismissed.
     */
    public boolean dismiss(boolean back){
        // Case 1: run in an embedded dialog
        if (embeddedDialogHandler != null) {
            embeddedDialogHandler.dismiss(back);
            return true;
        }
        // Case 2: run on Dialog Activity
        if (dialogActivityHandler != null) {
            dialogActivityHandler.dismiss(back);
            return true;
        }
        return false;
    }

    public void addFragment(int holderId, Fragment fragment)
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // The back stack entry is named after the fragment's fully qualified class name, so
        // popping by that name reaches it. The activity's manager is used, not the child manager.
        fragmentManager.beginTransaction()
                .add(holderId,fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    public void addFragment(Fragment fragment)
    {
        // The default holder is R.id.container in the host layout.
        addFragment(R.id.container, fragment);
    }


    @Override
    public void onAttach(Context context) {
        LogUtil.d(getClass(), "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        LogUtil.d(getClass(), "onDetach");
        // A retained instance skips onDestroy on recreation, so the dialog is dismissed here too.
        hideWaitingDialog();
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d(getClass(), "onHiddenChanged");
        super.onHiddenChanged(hidden);
    }

    /**
     * A trick to hide keyboard when lost attention to a specific edit text
     */
    protected void hideKeyboardWhenLostFocusOnEditText(EditText editText ){
        // The view field is not assigned in this class, so a subclass must set it before calling
        // this. The new listener replaces any touch listener already on that view.
        view.setOnTouchListener(new ViewClickListener(getContext(), editText));
    }


    /**
     * Hides the given field's keyboard on any touch and returns true, which consumes the event so
     * the touched view does not process it further. With a null context, field or service it
     * returns false and the touch passes through.
     */
    public class ViewClickListener implements View.OnTouchListener {

        private EditText mEdittext;
        private Context mContext;

        public ViewClickListener(Context context, EditText edittext) {
            mEdittext = edittext;
            mContext = context;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mContext != null && mEdittext != null) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mEdittext.getWindowToken(), 0);
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onPause() {
        LogUtil.d(getClass(), "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtil.d(getClass(), "onResume");
        super.onResume();
        savedState = false;
        updateToolbar();
    }

    @Override
    public void onStart() {
        LogUtil.d(getClass(), "onStart");
        super.onStart();
        // onStop hid the options menu; it comes back as the pager's visible hint (true elsewhere).
        setMenuVisibility(getUserVisibleHint());
        // updateToolbar runs from both onStart and onResume, so a normal start calls it twice and
        // implementations must handle repeated calls.
        updateToolbar();
    }

    //show toolbar or not
    public abstract void updateToolbar();

    @Override
    public void onStop() {
        LogUtil.d(getClass(), "onStop");
        super.onStop();
        setMenuVisibility(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.d(getClass(), "setUserVisibleHint");
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtil.d(getClass(), "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Uses the activity field, so onActivityCreated must already have run. A dialog that is
     * already showing keeps its original text; otherwise a new dialog is shown.
     */
    public final void showWaitingDialog(String message) {
        if (dialog == null) {
            dialog = ProgressDialog.show(activity, null, message);
            dialog.setOwnerActivity(activity);
        } else if (!dialog.isShowing()) {
            dialog = ProgressDialog.show(activity, null, message);
            dialog.setOwnerActivity(activity);
        }
    }

    public final void showWaitingDialog(String title, String message) {
        if (dialog == null) {
            dialog = ProgressDialog.show(activity, title, message);
            dialog.setOwnerActivity(activity);
        } else if (!dialog.isShowing()) {
            dialog = ProgressDialog.show(activity, title, message);
            dialog.setOwnerActivity(activity);
        }
    }

    /**
     * Show long toast with gravity, x, y and handler
     */
    public final void showToast(String message, int gravity, int xOffset, int yOffset, IToastHandler handler) {
        showToast(message, gravity, xOffset, yOffset, Toast.LENGTH_LONG, handler);
    }

    /**
     * Show toast with gravity, x, y and duration
     */

    public final void showToast(String message, int gravity, int xOffset, int yOffset, int duration, final IToastHandler handler) {
        // When the fragment is not added, the whole call is skipped, including the handler, which
        // then never receives onDisappear.
        if (isAdded() && getActivity() != null) {
            LogUtil.d(getClass(), message);
            Toast toast = Toast.makeText(getActivity(), message, duration);
            toast.setGravity(gravity, xOffset, yOffset);
            toast.show();

            if (handler != null) {
                // Fires 4000 ms (1000 * 4) after show, whatever duration was passed, so with
                // LENGTH_SHORT the callback comes after the toast is gone. It fires even if the
                // fragment has been detached meanwhile. new Handler() needs a Looper on the
                // calling thread.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (handler != null)
                                    handler.onDisappear();
                            }
                        }, 1000 * 4);
            }
        }
    }

    /**
     * Show long toast and notify the handler after 4000 ms
     */
    public final void showToast(String message, IToastHandler handler) {
        showToast(message, Gravity.CENTER, 0, 0, Toast.LENGTH_LONG, handler);
    }


    /**
     * Simply show toast with long duration
     */
    public final void showToast(String message) {
        showToast(message, (IToastHandler) null);
    }

    /**
     * Simply show toast with duration
     */
    public final void showToast(String message, int duration) {
        showToast(message, Gravity.CENTER, 0, 0, duration, null);
    }

    /**
     * Shwo toast with gravity, x, y, duration
     */
    public final void showToast(String message, int position, int x, int y, int duration) {
        showToast(message, position, x, y, duration, null);
    }

    /**
     * Show long toast with gravity, x, y
     */

    public final void showToast(String message, int position, int x, int y) {
        showToast(message, position, x, y, Toast.LENGTH_LONG, null);
    }


    public final void hideWaitingDialog() {
        // Can be called at any time: any exception thrown while dismissing is swallowed, and the
        // dialog reference is kept.
        try {
            if(dialog!=null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // Do nothing.
        } catch (Exception e) {

        }
    }

    public final AlertDialog showAlert(String message, IAlertHandler handler){
        return showAlert(null, message, handler);
    }

    public final AlertDialog showAlert(String message)
    {
        return showAlert(null, message, null);
    }

    public final AlertDialog showAlert(String title, String message)
    {
        return showAlert(title, message, null);
    }


    public final AlertDialog showConfirm(String message, IConfirmHandler handler)
    {
        return showConfirm(null, message, handler);
    }

    public final AlertDialog showConfirm(String title, String message, IConfirmHandler handler)
    {
        // The button labels default to the ok and cancel string resources.
        return showConfirm(title, message, getString(R.string.ok), getString(R.string.cancel), handler);
    }

    public final AlertDialog showConfirm(String message, String confirmButtonText, String cancelButtonText, IConfirmHandler handler)
    {
        return showConfirm(null, message, confirmButtonText, cancelButtonText, handler);
    }


    public final AlertDialog showConfirm(String title, String message, String confirmButtonText, String cancelButtonText, final IConfirmHandler handler)
    {
        LogUtil.d(getClass(), title + " : " + message);
        // The message is logged first. When the fragment is not added, null is returned and
        // nothing is shown, so callers must check the result for null.
        if(!isAdded())
            return null;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

        if (!StringUtil.isNullOrEmpty(title))
            alertBuilder.setTitle(title);

        alertBuilder.setMessage(message);

        // The negative button maps to onCancel and the positive to onConfirm. With a handler the
        // dialog is not cancelable, so one of the two callbacks runs when it closes.
        alertBuilder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (handler != null)
                    handler.onCancel();
            }
        });

        alertBuilder.setPositiveButton(confirmButtonText, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (handler != null)
                    handler.onConfirm();

            }
        });

        AlertDialog dialog = alertBuilder.create();
        dialog.setCancelable(handler == null);
        dialog.show();

        return dialog;
    }


    public final AlertDialog showAlert(String title, String message, IAlertHandler handler)
    {
        LogUtil.d(getClass(), title + " : " + message);
        AlertDialog alertDialog = null;
        // Returns null before building anything when there is no activity or the fragment is not
        // added.
        if(getActivity() == null || !isAdded()) return null;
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

        alertDialog = alertBuilder.create();
        // As in showConfirm, a handler makes the dialog non-cancelable, so it closes through OK
        // and onClose runs.
        alertDialog.setCancelable(handler == null);
        alertDialog.show();

        return alertDialog;
    }

    @Override
    public void onDestroy()
    {
        LogUtil.d(getClass(), "onDestroy");
        // Dismiss errors are swallowed so that the player release and super.onDestroy still run.
        try {
            if(dialog!=null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            // Do nothing.
        } catch (Exception e) {

        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    protected void remove()
    {
        // Removes this fragment through the activity's support FragmentManager, without adding a
        // back stack entry.
        getActivity().getSupportFragmentManager()
                .beginTransaction().remove(this).commit();
    }

    /**
     * Walks the view tree depth-first. Every view that is not an EditText, ViewGroups included,
     * hides the keyboard on touch, while EditTexts keep their own handling. For a LinearLayout
     * holding a TextView and an EditText, the layout and the TextView get listeners and the
     * EditText does not. Returning false keeps clicks working, and any existing touch listeners
     * are replaced.
     */
    protected void setupTouchingToHideSoftKeyboardOnView(View view)
    {
        if(!(view instanceof EditText))
        {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }
            });
        }

        if(view instanceof ViewGroup)
        {
            for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {
                View innerView = ((ViewGroup)view).getChildAt(i);
                setupTouchingToHideSoftKeyboardOnView(innerView);
            }
        }
    }

    public Toolbar getToolbar(){
        Toolbar toolbar;
        // Looks first to the dialog activity, then the embedded dialog, then R.id.toolbar in the
        // host activity. This is the reverse of the order in addFragmentOnDialog and dismiss.
        if(dialogActivityHandler != null) {
            toolbar = dialogActivityHandler.getToolbar();
        } else if (embeddedDialogHandler != null){
            toolbar = embeddedDialogHandler.getToolbar();
        } else {
            toolbar = activity.findViewById(R.id.toolbar);
        }
        return toolbar;
    }

    public void hideSoftKeyboard()
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Works from the activity's focused view, so nothing happens when no view has focus.
        View focusView = getActivity().getCurrentFocus();

        if (focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    public void hideSoftKeyboard(EditText focusView){
        // Targets the given field's window token rather than the focused view, and returns early
        // when there is no activity or field.
        if(activity == null || focusView == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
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

    public void hideSoftKeyboardByTouchingOnView(View rootView, final ITouchOnViewHandler handler){
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Calls back with rootView on every touch event after hiding the keyboard; a null
                // handler is skipped.
                if(handler != null) handler.onTouchOnView(rootView);
                return false;
            }
        });
    }

    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if( imm != null) {
            // The keyboard is requested for the fragment's root view from getView().
            imm.showSoftInput(getView(), 0);
        }
    }

    public void showSoftKeyboardByTouchingOnView(View view){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if( imm != null && view != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Plays the default notification sound. When isAlerming is true, it restarts on every
     * completion until the next sound or onDestroy releases it; when false, it plays once and is
     * released. A null player, when the sound cannot be prepared, plays nothing.
     */
    public void playSound(boolean isAlerming){
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Each call releases the previous player, and the completion listener acts on its own mp.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Built from the application context, so onActivityCreated must have run first.
        mediaPlayer = MediaPlayer.create(context, notification);

        if(mediaPlayer != null) {
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        // isAlerming is captured per call, so each player keeps the mode it was
                        // created with.
                        if(isAlerming) {
                            mp.seekTo(0);
                            mp.start();
                        } else {
                            mp.reset();
                            mp.release();
                        }
                    }
                    catch (IllegalStateException e)
                    {

                    }
                }
            });
        }
    }
}
