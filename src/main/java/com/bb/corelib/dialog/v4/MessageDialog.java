/*
 * Shows a platform AlertDialog with a title, a message and one OK button, with this class as the
 * button's click listener. AlertDialog dismisses itself when the button is pressed, and onClick
 * then notifies the optional IAlertHandler. Cancelable is off, so OK is the only way out.
 */
package com.bb.corelib.dialog.v4;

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
  protected String title;
  protected IAlertHandler handler;
  
  public static MessageDialog newInstance(String title, String message, IAlertHandler handler) {
    MessageDialog f = new MessageDialog();

    f.message = message;
    f.title = title;
    f.handler = handler;
    return f;
  }
  
  public static MessageDialog newInstance(String title, String message) {
    MessageDialog f = new MessageDialog();

    f.message = message;
    f.title = title;
    return f;
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(title);
    builder.setMessage(message);

    builder.setPositiveButton(R.string.ok, this);
    // Set on the fragment before the dialog is returned, so back presses and outside touches do
    // not dismiss it.
    setCancelable(false);
    
    final Dialog dialog = builder.create();
    dialog.setTitle(title);
    
    return dialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is not checked because only the positive button exists; with no handler, the press
    // just closes the dialog.
    if (handler != null) handler.onClose();
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Applied after super.onCreate, so this style replaces any style set there before the
    // AlertDialog is built.
    setStyle(STYLE_NORMAL, R.style.DialogTheme);
  }
  
  @Override
  protected void adjustSize() {
    Dialog dialog = getDialog();
    if(dialog != null){
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      int width = metrics.widthPixels;
      Window window = dialog.getWindow();
      // The window wraps its content on a transparent background, replacing the base sizing.
      window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    
  }
}
