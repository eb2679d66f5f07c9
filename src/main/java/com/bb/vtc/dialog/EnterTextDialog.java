/*
 * Subclasses set handler, text and textLines before the view is built. onCreateView copies text
 * and textLines into the edit field, and the OK listener writes the edited text back into text
 * before the check.
 */
package com.bb.vtc.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bb.corelib.dialog.v4.BaseDialog;
import com.bb.vtc.R;
import com.bb.vtc.handler.IEnterTextHandler;

/**
 * Asks for one text under the title. OK hands the text to the handler and closes the dialog, but
 * only when the subclass accepts it in validateText.
 */
public abstract class EnterTextDialog extends BaseDialog {
    protected IEnterTextHandler handler;
    protected String text;
    /**
     * Read only in onCreateView, so changing it after the view exists does not resize the field.
     */
    protected int textLines;

    protected abstract boolean validateText(String text);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_enter_text, container, false);

        TextView txvTitle = view.findViewById(R.id.txv_title);
        txvTitle.setText(title);

        final EditText edtText = view.findViewById(R.id.edt_text);
        edtText.setLines(textLines);
        edtText.setText(text);

        Button btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // text is overwritten even when the check fails, so the subclass always sees the
                // current entry, and a view rebuilt on this instance starts from it.
                text = edtText.getText().toString();
                if (validateText(text)) {
                    // The handler runs before dismiss, and only for accepted text.
                    handler.onEnterText(text);
                    dismiss();
                }
            }
        });

        return view;
    }
}
