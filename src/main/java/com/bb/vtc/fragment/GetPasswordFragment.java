/*
 * Asks the server to handle a forgotten password for the entered email and shows the server's
 * reply. A tap on Send shows a waiting dialog and passes the email text, unchanged, to
 * NetworkService.getPassword. On error the reply is shown and the screen stays open so the user
 * can retry. On success the screen is popped off the back stack once the alert closes.
 * updateToolbar gives this screen a white toolbar with the logo shown.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.vtc.R;
import com.bb.vtc.service.NetworkService;

/**
 * Get Password fragment
 */
public class GetPasswordFragment extends BaseFragment {
    private EditText edtEmail;
    private Button btnSend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_get_password, container, false);
        // Set up on the root view so that touches on this screen can dismiss the soft keyboard.
        setupTouchingToHideSoftKeyboardOnView(view);
        edtEmail = view.findViewById(R.id.edt_email);

        btnSend = view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWaitingDialog(getContext().getString(R.string.wait_loading_data));
                NetworkService networkService = new NetworkService(getContext());
                // The email is sent as typed, without trimming or checking for an empty value. An
                // empty field still produces a request.
                networkService.getPassword(edtEmail.getText().toString(), new IServiceResultHandler() {
                    @Override
                    public void onReceiveResult(ServiceResult serviceResult) {
                        hideWaitingDialog();
                        if (serviceResult.containsError()) {
                            showAlert(serviceResult.toString());
                        } else {
                            showAlert(serviceResult.toString(), new IAlertHandler() {
                                @Override
                                public void onClose() {
                                    // Popping here, only after the user closes the success alert,
                                    // returns to the previous screen. The error branch never pops.
                                    getFragmentManager().popBackStack();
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
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            // Both lookups are null-checked, so this does nothing when the activity has no toolbar
            // or its toolbar has no logo view.
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            ImageView imvLogo = toolbar.findViewById(R.id.toolbar_logo);
            if (imvLogo != null) {
                imvLogo.setVisibility(View.VISIBLE);
            }
        }
    }
}
