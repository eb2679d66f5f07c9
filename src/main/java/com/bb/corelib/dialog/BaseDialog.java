/*
 * Base dialog fragment that creates an untitled, frameless window and keeps the soft keyboard
 * hidden. On every start and resume it resizes the window to at most 640 px wide with a
 * transparent background. Dismissing the dialog hides the keyboard, and subclasses can hook views
 * so that touching them hides it too.
 */
package com.bb.corelib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.bb.corelib.R;
import com.bb.corelib.util.LogUtil;

public class BaseDialog extends DialogFragment {

	protected String title;
	protected String tag = "";
	protected View view;
	protected boolean isModal = false;

	protected void setDialogPosition() {
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Needs an attached activity for its display metrics. Example: 16 dp at density 2.0 gives 32
	 * px, with any fraction truncated by the int cast.
	 */
	public int dpToPx(float valueInDp) {
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog retDialog = super.onCreateDialog(savedInstanceState);
		// Requested before the fragment sets the content view, which the framework requires for
		// window features.
		retDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		retDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return retDialog;
	}
	
	protected void adjustSize()
	{
		Dialog dialog = getDialog();
        if (dialog != null) {
        	DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            
            Window window = dialog.getWindow();
            
            // Example: a 1080 px wide screen gets 640 px; a 600 px screen gets 600*19/20 = 570 px.
            if (width > 640) {
            	window.setLayout(640, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
            	window.setLayout((width *19)/20, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            
            // Runs on each start and resume, so it replaces any background set earlier through
            // setBackgroundColor.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = STYLE_NO_FRAME;

        int theme = com.bb.corelib.R.style.DialogNoTitleTheme;
        // Frameless style with the no-title theme; subclasses can call setStyle again after
        // super.onCreate.
        setStyle(style, theme);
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
				hideSoftKeyboard();
				// Returning false leaves the touch to the view's own handling; this replaces any
				// touch listener the view already had.
				return false;
			}
		});
	}
	
	public final void hideSoftKeyboard()
	{
		Activity activity = getActivity();
		// Does nothing when detached or when the activity has no focused view.
		if (activity != null) {
			LogUtil.d(getClass(), "Hide soft key board");
			InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			View currentView = getActivity().getCurrentFocus();
			if (currentView != null) {
				inputMgr.hideSoftInputFromWindow(currentView.getWindowToken(),0);
			}
		}
	}
	
	public void setBackgroundColor(int colorId) {
		final Dialog dialog = getDialog();
		if (dialog != null) {
			Window w = dialog.getWindow();
            // The argument goes straight into ColorDrawable, so it must be a color value, not a
            // resource id.
            w.setBackgroundDrawable(new ColorDrawable(colorId));
		}
	}
}
