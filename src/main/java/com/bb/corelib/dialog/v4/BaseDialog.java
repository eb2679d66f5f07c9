/*
 * Base for support-library dialog fragments: it creates an untitled window, sizes it on every
 * start and resume to at most 640 px wide on white, and hides the keyboard on dismiss. It also
 * gives subclasses helpers that use the host activity. These are a single reusable progress
 * dialog, toasts with an optional timed callback, and OK or OK/Cancel alerts that appear only
 * while the fragment is added.
 */
package com.bb.corelib.dialog.v4;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bb.corelib.R;
import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.handler.IToastHandler;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;

public class BaseDialog extends DialogFragment {

	protected String title;
	protected String tag = "";
	protected View view;
	protected boolean isModal = false;

	/**
	 * The one waiting dialog, reused by showWaitingDialog and closed by hideWaitingDialog.
	 */
	protected ProgressDialog dialog;
	protected Context context;
	
	protected void setDialogPosition() {
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Needs an attached activity. Example: 16 dp at density 2.0 gives 32 px, truncated by the
	 * cast.
	 */
	public int dpToPx(float valueInDp) {
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog retDialog = super.onCreateDialog(savedInstanceState);
		// Requested before the content view is set, as window features must be.
		retDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return retDialog;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    protected void adjustSize()
	{
		Dialog dialog = getDialog();
        if (dialog != null) {
        	DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            
            Window window = dialog.getWindow();
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

            // The final layout wins: a 1080 px wide screen gives 640 px, and a 600 px screen gives
            // 570 px from 600*19/20.
            if (width > 640) {
            	window.setLayout(640, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
            	window.setLayout((width * 19)/20, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            
            // Runs on each start and resume, replacing any background set earlier through
            // setBackgroundColor.
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
	}
    
    @Override
	public void onResume() {
		super.onResume();
		adjustSize();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		adjustSize();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		this.hideSoftKeyboard();
	}
	
	public final void hideSoftkeyBoardByTouchingOnView(View view)
	{
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch continue to the view's own handling.
				hideSoftKeyboard();
				return false;
			}
		});
	}
	
	public final void hideSoftKeyboard()
	{
		Activity activity = getActivity();
		// Has no effect when detached or when nothing in the activity has focus.
		if (activity != null) {
			LogUtil.d(getClass(), "Hide soft key board");
			InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			View currentView = getActivity().getCurrentFocus();
			if (currentView != null) {
				inputMgr.hideSoftInputFromWindow(currentView.getWindowToken(),0);
			}
		}
	}
	
	public void show(FragmentManager fm) {
		try {
			FragmentTransaction ft = fm.beginTransaction();
			// Added under the tag field, which defaults to empty.
			ft.add(this, tag);
			ft.commit();
		} catch (IllegalStateException e) {
			Log.d("ABSDIALOGFRAG", "Exception", e);
		}
	}
	
	public void setBackgroundColor(int colorId) {
		final Dialog dialog = getDialog();
		if (dialog != null) {
			Window w = dialog.getWindow();
            // Takes a color value, not a resource id, since it goes straight into ColorDrawable.
            w.setBackgroundDrawable(new ColorDrawable(colorId));
		}
	}
	
	public final void showWaitingDialog(String message)
	{
		// While a waiting dialog is showing, further calls keep it and its message unchanged.
		if (dialog == null || !dialog.isShowing()) {
			dialog = ProgressDialog.show(getActivity(), null, message);
			dialog.setOwnerActivity(getActivity());
		}
	}
	
	public final void showWaitingDialog(String title, String message)
	{
		if (dialog == null || !dialog.isShowing()) {
			dialog = ProgressDialog.show(getActivity(), title, message);
			dialog.setOwnerActivity(getActivity());
		}
	}
	/**
	 * All toast overloads end in the six-argument one; the defaults are centered, no offset, and
	 * LENGTH_LONG.
	 */
	public final void showToast(String message)
	{
		showToast(message, null);
	}
	
	public final void showToast(String message, int gravitiy, int x, int y, IToastHandler handler) {
		showToast(message, gravitiy, x, y, Toast.LENGTH_LONG, handler);
	}
	
	public final void showToast(String message, IToastHandler handler) {
		showToast(message, Gravity.CENTER, 0, 0, Toast.LENGTH_LONG, handler);
	}
	
	public final void showToast(String message, int gravity, int x, int y, int length, final IToastHandler handler) {
		LogUtil.d(getClass(), message);
		
		Toast toast = Toast.makeText(getActivity(), message, length);
		toast.setGravity(gravity, x, y);
		toast.show();
		
		if (handler != null) {
			// Handler() binds to the calling thread's looper, so call this from the main thread;
			// onDisappear fires a fixed 4000 ms after show, whatever the toast length.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (handler != null) {
						handler.onDisappear();
					}
				}
			}, 4000);
		}
	}
	
	public final void showToast(String message, int gravity, int x, int y, int length) {
		showToast(message, gravity, x, y, length, null);
	}
	
	public final void showToast(String message, int gravity, int x, int y) {
		showToast(message, gravity, x, y, Toast.LENGTH_LONG);
	}
	
	public final void hideWaitingDialog()
	{
		// Any exception from dismissing, such as after the window is gone, is swallowed so the
		// call stays quiet.
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
	}
	/**
	 * These overloads pass a null title or handler to the three-argument form.
	 */
	public final void showAlert(String message, IAlertHandler handler)
	{
		showAlert(null, message, handler);
	}
	
	public final void showAlert(String message)
	{
		showAlert(null, message, null);
	}
	
	public final void showAlert(String title, String message)
	{
		showAlert(title, message, null);
	}
	
	public final void showConfirm(String message, IConfirmHandler handler)
	{
		showConfirm(null, message, handler);
	}
	
	public final void showConfirm(String title, String message, final IConfirmHandler handler) 
	{
		// A null title is logged as "null"; it is left off the alert when null or empty.
		LogUtil.d(getClass(), title + " : " + message);
		// When the fragment is not added, nothing is shown and no handler runs.
		if (isAdded()) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
			
			if (!StringUtil.isNullOrEmpty(title)) {
				alertBuilder.setTitle(title);
			}
			
			alertBuilder.setMessage(message);
			
			alertBuilder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (handler != null) {
						handler.onCancel();
					}
				}
			});
			
			alertBuilder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (handler != null) {
						handler.onConfirm();
					}
				}
			});

			AlertDialog dialog = alertBuilder.create();
			// With a handler, back presses and outside touches can't close it, so the user must
			// press Cancel or OK to close it; without a handler it can be dismissed freely.
			dialog.setCancelable(handler == null);
			dialog.show();
		}
	}
	
	public final void showAlert(String title, String message, final IAlertHandler handler) 
	{
		LogUtil.d(getClass(), title + " : " + message);
		if (isAdded()) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
			
			if (!StringUtil.isNullOrEmpty(title)) {
				alertBuilder.setTitle(title);
			}
			
			alertBuilder.setMessage(message);
			
			alertBuilder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (handler != null) {
						handler.onClose();
					}
				}
			});

			AlertDialog dialog = alertBuilder.create();
			// As in showConfirm, a handler makes the OK press the only way to close it, and that
			// press calls onClose.
			dialog.setCancelable(handler == null);
			dialog.show();
		}
	}
}
