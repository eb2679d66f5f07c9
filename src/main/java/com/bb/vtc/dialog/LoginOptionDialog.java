package com.bb.vtc.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bb.corelib.dialog.v4.BaseDialog;
import com.bb.vtc.R;
import com.bb.vtc.handler.ILoginOptionHandler;

/**
 * Asks whether to log in as a client or as a driver, with the buttons of LoginOptionFragment's
 * layout. It stays open while the chosen login runs; the caller dismisses it.
 */
public class LoginOptionDialog extends BaseDialog {
    private ILoginOptionHandler handler;

    public static LoginOptionDialog newInstance(ILoginOptionHandler handler) {
        LoginOptionDialog instance = new LoginOptionDialog();
        instance.handler = handler;
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login_option, container, false);

        Button btnClient = view.findViewById(R.id.btn_client);
        btnClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.loginAsClient();
            }
        });

        Button btnDriver = view.findViewById(R.id.btn_driver);
        btnDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.loginAsDriver();
            }
        });

        // The content behind stays hidden until a login succeeds, so back and outside touches do
        // not close the dialog.
        setCancelable(false);

        return view;
    }
}
