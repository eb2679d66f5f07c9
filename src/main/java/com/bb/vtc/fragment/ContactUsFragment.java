/*
 * Shows a contact form with name, email, subject and message fields and sends them through
 * NetworkService.sendContactUs when the send button is tapped. After onCreateView has bound the
 * fields, onActivityCreated calls displayData, which reads the logged-in user saved by
 * BundleService. If that user exists, displayData fills in the name and email and makes those two
 * fields non-focusable. A waiting dialog covers the request, and the result is shown in an alert.
 * On success, closing that alert also dismisses this fragment.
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
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;

import org.json.JSONObject;

public class ContactUsFragment extends com.bb.corelib.fragment.v4.BaseFragment {

    private Button btnSend;
    private EditText edtMessage;
    private EditText edtSubject;
    private EditText edtYourEmail;
    private EditText edtYourName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        setupTouchingToHideSoftKeyboardOnView(view);

        edtYourName = view.findViewById(R.id.edt_your_name);
        edtYourEmail = view.findViewById(R.id.edt_your_email);
        edtSubject = view.findViewById(R.id.edt_subject);
        edtMessage = view.findViewById(R.id.edt_message);
        btnSend = view.findViewById(R.id.btn_send);

        hideKeyboardWhenLostFocusOnEditText(edtYourName);
        hideKeyboardWhenLostFocusOnEditText(edtYourEmail);
        hideKeyboardWhenLostFocusOnEditText(edtSubject);
        hideKeyboardWhenLostFocusOnEditText(edtMessage);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is hidden first thing in the result handler, on both the error and
                // success paths.
                showWaitingDialog(getContext().getString(R.string.wait_loading_data));

                NetworkService networkService = new NetworkService(getContext());
                // The text is read at tap time, so prefilled or typed values are both sent. Note
                // the argument order: email comes before name, then subject and message.
                networkService.sendContactUs(edtYourEmail.getText().toString(),
                                            edtYourName.getText().toString(),
                                            edtSubject.getText().toString(),
                                            edtMessage.getText().toString(),
                                           new IServiceResultHandler() {
                    @Override
                    public void onReceiveResult(ServiceResult serviceResult) {
                        hideWaitingDialog();
                        // On error the alert closes without dismissing the fragment, so the form
                        // keeps its text and the user can tap send again.
                        if(serviceResult.containsError()) {
                            showAlert(serviceResult.toString());
                        } else {
                            showAlert(serviceResult.toString(), new IAlertHandler() {
                                @Override
                                public void onClose() {
                                    // Runs only after the user closes the success alert, so the
                                    // fragment stays open until the result has been seen.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes such as rotation instead of
        // recreating it.
        setRetainInstance(true);
        // This must run after onCreateView, because displayData writes into the EditText fields
        // bound there.
        displayData();
    }

    private void displayData() {
        BundleService bundleService = new BundleService(getContext());
        JSONObject userData = bundleService.loadLoggedInUser();
        // A null or empty JSON object means no user is stored, so both fields stay editable for a
        // guest to type into.
        if(userData != null && userData.length() > 0) {
            JSONObject profile = JSONUtil.getJSONObject(userData, "profile");
            String firstName = JSONUtil.getString(profile, "first_name");
            String lastName = JSONUtil.getString(profile, "last_name");
            String email = JSONUtil.getString(profile, "email");

            // The full name is the first name, a space and the last name; for example "Ana" and
            // "Lee" give "Ana Lee".
            edtYourName.setText(firstName + " " + lastName);
            edtYourEmail.setText(email);

            // Non-focusable fields cannot take keyboard input, so a logged-in user's identity is
            // sent exactly as stored.
            edtYourName.setFocusable(false);
            edtYourEmail.setFocusable(false);
        } else {
            edtYourEmail.setFocusable(true);
            edtYourName.setFocusable(true);
        }
    }

    /**
     * This screen leaves the toolbar unchanged.
     */
    public void updateToolbar() {
    }
}
