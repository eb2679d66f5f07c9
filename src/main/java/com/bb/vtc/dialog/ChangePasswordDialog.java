/*
 * Dialog for changing the password, with old, new and confirm-new fields plus Close and Validate
 * buttons. onCreate sets a frameless style, onCreateView inflates the layout and wires the
 * buttons, and adjustSize sizes the window. Validate checks only that the new password and its
 * confirmation match, then passes both the old and new passwords to IChangePasswordHandler.
 */
package com.bb.vtc.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.bb.corelib.dialog.v4.BaseDialog;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IChangePasswordHandler;
import com.bb.vtc.util.Constant;

public class ChangePasswordDialog extends BaseDialog {

    private IChangePasswordHandler handler;

    public static ChangePasswordDialog newInstance(IChangePasswordHandler handler) {
        ChangePasswordDialog instance = new ChangePasswordDialog();
        instance.handler = handler;

        return instance;
    }

    /**
     * The width depends on device type. On a phone it is 98% of the screen. On any other device it
     * is capped at 600 px, or 98% of the screen below that. The `*=` assignment truncates to int:
     * a 1080 px phone gives 1058, a 1200 px tablet gives 600, and a 500 px tablet gives 490.
     */
    @Override
    protected void adjustSize() {
        Dialog dialog = getDialog();
        if(dialog != null) {
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int width = displaymetrics.widthPixels;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            int deviceType = getResources().getInteger(R.integer.device_type);
            if(deviceType == Constant.DEVICE_TYPE_PHONE) {
                width *= 0.98;
            }
            else {
                if(width > 600) {
                    width = 600;
                }
                else {
                    width *= 0.98;
                }
            }

            Window window = dialog.getWindow();

            window.setLayout(width, height);
            // The transparent window background leaves only the inflated layout visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent and kept in the inherited view field, which save()
        // later reads to find the input fields.
        view = inflater.inflate(R.layout.dialog_change_password, null);

        EditText edtOldPassword = view.findViewById(R.id.edt_old_password);
        // A password input type normally switches the EditText to a monospace font; resetting the
        // typeface to DEFAULT after setting the input type keeps the same font as other fields.
        edtOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edtOldPassword.setTypeface(Typeface.DEFAULT);

        EditText edtNewPassword = view.findViewById(R.id.edt_new_password);
        edtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edtNewPassword.setTypeface(Typeface.DEFAULT);

        EditText edtNewPasswordConfirm = view.findViewById(R.id.edt_new_password_confirm);
        edtNewPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edtNewPasswordConfirm.setTypeface(Typeface.DEFAULT);

        Button btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button btnValidate = view.findViewById(R.id.btn_validate);
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        hideSoftkeyBoardByTouchingOnView(view);
        setDialogPosition();

        // Back press and outside touches cannot close the dialog, so the Close button is the only
        // way out.
        setCancelable(false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog window is created, or it has no
        // effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogNoTitleTheme);
    }

    /**
     * Fields are looked up again from view at click time, so save() sees the current text.
     */
    private void save() {
        EditText edtPasswordOld = view.findViewById(R.id.edt_old_password);
        EditText edtPasswordNew = view.findViewById(R.id.edt_new_password);
        EditText edtPasswordNewConfirm = view.findViewById(R.id.edt_new_password_confirm);

        String oldPassword = edtPasswordOld.getText().toString();
        String newPassword = edtPasswordNew.getText().toString();
        String newPasswordConfirm = edtPasswordNewConfirm.getText().toString();
        // Only the new password and its confirmation are compared; the old password is not checked
        // here.
        if(!StringUtil.equal(newPassword, newPasswordConfirm)) {
            showAlert(getString(R.string.error_password));
        }
        else {
            // The dialog stays open after this call; whether it closes is left to the handler.
            handler.changePassword(oldPassword, newPassword);
        }
    }
}
