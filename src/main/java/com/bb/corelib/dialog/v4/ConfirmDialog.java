/*
 * Two-button yes/no dialog. The newInstance factories store the title, message, optional button
 * labels and an IConfirmHandler in fields, and onCreateView builds the view from them. Each button
 * dismisses the dialog first, then calls onConfirm or onCancel if a handler was given. The dialog
 * is not cancelable, so the buttons are the only way to close it. The window wraps its content on
 * a transparent background and keeps the keyboard hidden.
 */
package com.bb.corelib.dialog.v4;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bb.corelib.R;
import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.util.StringUtil;

public class ConfirmDialog extends BaseDialog {
  protected String message;
  protected String title;
  protected String confirmButtonText;
  protected String cancelButtonText;
  protected IConfirmHandler confirmHandler;

  public static ConfirmDialog newInstance(String title, String message, IConfirmHandler confirmHandler) {
    ConfirmDialog f = new ConfirmDialog();

    // The values go into fields only, not into the fragment's arguments Bundle.
    f.message = message;
    f.title = title;
    f.confirmHandler = confirmHandler;
    return f;
  }

  public static ConfirmDialog newInstance(String title, String message) {
    ConfirmDialog f = new ConfirmDialog();

    f.message = message;
    f.title = title;
    return f;
  }
  
  public static ConfirmDialog newInstance(String title, String message, String confirmButtonText, String cancelButtonText, IConfirmHandler confirmHandler) {
    ConfirmDialog f = new ConfirmDialog();

    f.message = message;
    f.title = title;
    f.confirmHandler = confirmHandler;
    f.confirmButtonText = confirmButtonText;
    f.cancelButtonText = cancelButtonText;
    
    return f;
  }
  
  public static ConfirmDialog newInstance(String title, String message, String confirmButtonText, String cancelButtonText) {
    ConfirmDialog f = new ConfirmDialog();

    f.message = message;
    f.title = title;
    f.confirmButtonText = confirmButtonText;
    f.cancelButtonText = cancelButtonText;
    
    return f;
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog d = super.onCreateDialog(savedInstanceState);
    
    // STATE_ALWAYS_HIDDEN keeps the soft keyboard hidden when the dialog window gains focus.
    d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    
    return d;
  }
  
  @Override
  public @Nullable
  View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.dialog_confirm_message, null);
    TextView txvMessage = view.findViewById(R.id.txv_message);
    txvMessage.setText(message);
    
    TextView txvTitle = view.findViewById(R.id.txv_title);
    // A null or empty title, like a null or empty button label below, leaves the text from the
    // layout in place.
    if (!StringUtil.isNullOrEmpty(title)) {
      txvTitle.setText(title);
    }
    
    Button btnNo = view.findViewById(R.id.btn_no);
    if (!StringUtil.isNullOrEmpty(cancelButtonText)) {
      btnNo.setText(cancelButtonText);
    }
    btnNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismissed before the handler runs; without a handler the button just closes it.
        dismiss();
        if (confirmHandler != null) {
          confirmHandler.onCancel();
        }
      }
    });

    Button btnYes = view.findViewById(R.id.btn_yes);
    if (!StringUtil.isNullOrEmpty(confirmButtonText)) {
      btnYes.setText(confirmButtonText);
    }
    
    btnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Same order as the cancel button: dismiss first, then notify onConfirm only if a handler
        // is set.
        dismiss();
        if (confirmHandler != null) {
          confirmHandler.onConfirm();
        }
      }
    });
    
    setDialogPosition();
    // Not cancelable, so the back key and outside touches do not close it; only the two buttons
    // do.
    setCancelable(false);
    return view;
  }
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set after super.onCreate, so this style overrides any style the parent sets there, and it
    // takes effect before the dialog is created.
    setStyle(STYLE_NORMAL, R.style.DialogTheme);
  }
  
  @Override
  protected void adjustSize() {
    Dialog dialog = getDialog();
    if(dialog != null){
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      int width = metrics.widthPixels;
      Window window = dialog.getWindow();
      // The window wraps its content, and the transparent background lets only the layout's own
      // drawing show.
      window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    
  }
}
