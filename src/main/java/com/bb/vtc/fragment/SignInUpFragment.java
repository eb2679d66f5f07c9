/*
 * Runs the sign-in form. It prefills email and password from saved credentials. On sign-in it
 * trims and checks the email, saves the typed credentials, then calls NetworkService.login. On
 * success it stores the returned user and starts a config load without waiting for it, then
 * dismisses itself and tells authHandler. Sign-up copies the typed email and password into the
 * stored register-user record and opens RegisterClientFragment on the dialog.
 */
package com.bb.vtc.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;

import org.json.JSONObject;

public class SignInUpFragment extends com.bb.corelib.fragment.v4.BaseFragment {
    EditText edtEmail;
    EditText edtPassword;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_signinup, container, false);

        edtEmail = view.findViewById(R.id.edt_email);
        edtPassword = view.findViewById(R.id.edt_password);


        edtEmail = view.findViewById(R.id.edt_email);

        // The email field consumes only the IME Next action, moving focus to the password field;
        // any other action returns false so default handling still runs.
        edtEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    edtPassword.requestFocus();
                    result = true;
                }
                return result;
            }
        });

        // The forgot-password link opens GetPasswordFragment in the same dialog container.
        TextView txvForgotPassword = view.findViewById(R.id.txv_forgot_password);
        txvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetPasswordFragment fragment = new GetPasswordFragment();
                addFragmentOnDialog(fragment);
            }
        });

        Button btnSignin = view.findViewById(R.id.btn_signin);
        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signin();
            }
        });

        Button btnSignup = view.findViewById(R.id.btn_signup);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });

        // Touching outside the fields or moving focus away from either field hides the soft
        // keyboard.
        hideSoftKeyboardByTouchingOnView(view);
        hideKeyboardWhenLostFocusOnEditText(edtEmail);
        hideKeyboardWhenLostFocusOnEditText(edtPassword);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Prefilling happens here, after onCreateView has bound both EditTexts.
            displayData();
    }

    /**
     * Shows the last credentials saved by signin, whether or not that login succeeded.
     */
    private void displayData() {
        BundleService bundleService = new BundleService(context);
        JSONObject credentials = bundleService.loadCredentials();
        edtEmail.setText(JSONUtil.getString(credentials, "email"));
        edtPassword.setText(JSONUtil.getString(credentials, "password"));
    }

    private void signin() {
        // The trimmed email is validated and sent to login, but the credentials record stores the
        // untrimmed text. The password is neither trimmed nor checked for being empty.
        String email = StringUtil.trim(edtEmail.getText().toString());
        if (StringUtil.isNullOrEmpty(email)) {
            showAlert(getString(R.string.empty_email));
            return;
        }

        final BundleService bundleService = new BundleService(context);
        JSONObject credentials = new JSONObject();
        JSONUtil.put(credentials, "email", edtEmail.getText().toString());
        JSONUtil.put(credentials, "password", edtPassword.getText().toString());
        // Credentials are saved before the request is sent, so a failed login still leaves them to
        // be prefilled next time.
        bundleService.saveCredentials(credentials);

        String password = edtPassword.getText().toString();

        final NetworkService service = new NetworkService(context);
        // The waiting dialog is hidden first in the callback, on both the error and the success
        // path.
        showWaitingDialog(getString(R.string.processing_request));
        service.login(email, password, new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                hideWaitingDialog();
                if (serviceResult.containsError()) {
                    showAlert(serviceResult.toString());
                } else {
                    // On success the result data is cast to JSONObject and stored as the logged-in
                    // user.
                    JSONObject data = (JSONObject) serviceResult.getData();
                    bundleService.saveLoggedInUser(data);

                    // Config loading is fire-and-forget: dismiss and loginDidFinished run at once
                    // without waiting, and a failed config load is silently ignored.
                    service.loadConfig(new IServiceResultHandler() {
                        @Override
                        public void onReceiveResult(ServiceResult serviceResult) {
                            if (!serviceResult.containsError()) {
                                JSONObject config = (JSONObject) serviceResult.getData();
                                bundleService.saveConfig(config);
                            }
                        }
                    });

                    dismiss(false);
                    authHandler.loginDidFinished();
                }
            }
        });
    }

    /**
     * Merges the typed email and password into the existing register-user record, so other fields
     * already saved there are kept. Then it opens the registration screen.
     */
    private void signup() {
        BundleService bundleService = new BundleService(getContext());

        JSONObject user = bundleService.loadRegisterUser();
        JSONUtil.put(user,"email",edtEmail.getText().toString());
        JSONUtil.put(user,"password",edtPassword.getText().toString());
        bundleService.saveRegisterUser(user);

        RegisterClientFragment fragment = new RegisterClientFragment();
        addFragmentOnDialog(fragment);
    }

    @Override
    public void hideSoftKeyboard() {
        // Hides the keyboard for the window of each field, covering whichever one holds focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edtEmail.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
    }

    @Override
    public void updateToolbar() {
        // This screen changes nothing in the toolbar; it only dismisses the keyboard.
        hideSoftKeyboard();
    }

}
