/*
 * Simple alert with a title, a message and a single OK button, which is the only way to close it;
 * pressing OK calls the optional handler's onClose. It sizes its window to half the screen width
 * on a white background.
 */
package com.bb.corelib.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.bb.corelib.R;
import com.bb.corelib.handler.IAlertHandler;

public class MessageDialog extends BaseDialog implements DialogInterface.OnClickListener {
	
	protected String message;
	/**
	 * Hides BaseDialog.title; the factories and the builder use this field.
	 */
	protected String title;
	protected IAlertHandler handler;
	
	
	public static MessageDialog newInstance(String title, String message, IAlertHandler handler) {
		MessageDialog dialog = new MessageDialog();
		dialog.message = message;
		dialog.title = title;
		dialog.handler = handler;
		return dialog;
	}
	
	/**
	 * Leaves handler null, so OK only closes the dialog.
	 */
	public static MessageDialog newInstance(String title, String message) {
		MessageDialog dialog = new MessageDialog();
		dialog.message = message;
		dialog.title = title;
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(title)
	           .setMessage(message)
	           .setPositiveButton(R.string.ok, this);
	    // Back presses and outside touches don't close it, so OK is the only way out.
	    setCancelable(false);
	    AlertDialog retDialog = builder.create();
	    retDialog.setTitle(title);
	    return retDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (handler != null) {
			handler.onClose();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Replaces the style set by BaseDialog.onCreate, which runs first.
	    int style = STYLE_NORMAL;
	    int theme = R.style.DialogTheme;
	    setStyle(style, theme);
	       
	}

	@Override
	protected void adjustSize()
	{
		Dialog dialog = getDialog();
	    if (dialog != null) {
	    	DisplayMetrics metrics = getResources().getDisplayMetrics();
	        int width = metrics.widthPixels;
	        
	        Window window = dialog.getWindow();
	        
	        // Example: a 1080 px wide screen gives 540 px; there is no 640 px cap here.
	        window.setLayout((width) /2, WindowManager.LayoutParams.WRAP_CONTENT);
	        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	    }
	}
}
