/*
 * setParam stores a subject and content, and onCreateView copies them into the edit fields. The
 * send button reads all three fields when tapped and passes them to NetworkService.sendEmail. A
 * waiting dialog covers the request and is hidden as soon as the result arrives. An error leaves
 * the form open with its text, while success closes the form after the alert.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.vtc.R;
import com.bb.vtc.service.NetworkService;

/**
 * Mail form: the recipient's address, then the subject and content given by setParam, which the
 * user may still edit. The server sends the mail, and its message is shown.
 */
public class SendMailFragment extends com.bb.corelib.fragment.v4.BaseFragment {

    /**
     * These hold only the starting values. The user's edits are read from the fields and never
     * written back here.
     */
    private String subject;
    private String content;

    /**
     * The recipient field is not prefilled from setParam, so the user types it.
     */
    private EditText edtEmail;
    private EditText edtSubject;
    private EditText edtContent;

    /**
     * Must be called before the view is created, where the fields are filled.
     */
    public void setParam(String subject, String content) {
        this.subject = subject;
        this.content = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_send_mail, container, false);

        setupTouchingToHideSoftKeyboardOnView(view);

        edtEmail = view.findViewById(R.id.edt_email);
        edtSubject = view.findViewById(R.id.edt_subject);
        edtContent = view.findViewById(R.id.edt_content);
        Button btnSend = view.findViewById(R.id.btn_send);

        edtSubject.setText(subject);
        edtContent.setText(content);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the request starts, and each result path below hides it first.
                showWaitingDialog(getContext().getString(R.string.wait_processing_request));

                NetworkService networkService = new NetworkService(getContext());
                // The three texts are read at the moment of the tap, so the request carries the
                // user's latest edits.
                networkService.sendEmail(edtEmail.getText().toString(),
                        edtSubject.getText().toString(),
                        edtContent.getText().toString(),
                        new IServiceResultHandler() {
                            @Override
                            public void onReceiveResult(ServiceResult serviceResult) {
                                hideWaitingDialog();
                                // On error the form stays open with everything typed, so the user
                                // can correct it and send again.
                                if (serviceResult.containsError()) {
                                    showAlert(serviceResult.toString());
                                } else {
                                    // The form closes once the server's message is dismissed.
                                    showAlert(serviceResult.toString(), new IAlertHandler() {
                                        @Override
                                        public void onClose() {
                                            dismiss(false);
                                        }
                                    });
                                }
                            }
                        });
            }
        });

        return view;
    }

    @Override
    public void updateToolbar() {
    }
}
