// Stand-in for Facebook Account Kit's AccountKitActivity. Sign-in is not rebuilt: the user types
// a phone number (or e-mail address, by the configured login type) and the activity finishes with
// an access token for that account (the number's digits as account id, a fresh random token),
// whatever the response type. Backing out finishes with a cancelled result; a missing
// configuration with an error.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;

import java.util.UUID;

public class AccountKitActivity extends Activity {

    public enum ResponseType {
        CODE,
        TOKEN
    }

    static final String EXTRA_CONFIGURATION = "com.facebook.accountkit.sdk.ACCOUNT_KIT_ACTIVITY_CONFIGURATION";
    static final String EXTRA_LOGIN_RESULT = "account_kit_log_in_result";

    private LoginType loginType;
    private EditText edtAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccountKitConfiguration configuration = getIntent().getParcelableExtra(EXTRA_CONFIGURATION);
        if (configuration == null) {
            finishWith(RESULT_CANCELED, new AccountKitLoginResult(null,
                    new AccountKitError("No AccountKitConfiguration under " + EXTRA_CONFIGURATION), false));
            return;
        }
        loginType = configuration.loginType;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        edtAccount = new EditText(this);
        edtAccount.setSingleLine(true);
        if (loginType == LoginType.PHONE) {
            edtAccount.setHint("Phone number");
            edtAccount.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            edtAccount.setHint("Email");
            edtAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        layout.addView(edtAccount);

        Button btnNext = new Button(this);
        btnNext.setText(android.R.string.ok);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(btnNext);

        setContentView(layout);
    }

    private void signIn() {
        String text = edtAccount.getText().toString().trim();
        // For phone, "+1 555-0100" gives the account id "15550100", whereas the SDK assigns its
        // own account id rather than using the number.
        String accountId = loginType == LoginType.PHONE ? text.replaceAll("[^0-9]", "") : text;
        if (accountId.isEmpty()) {
            return;
        }
        AccessToken accessToken = new AccessToken(accountId, UUID.randomUUID().toString());
        finishWith(RESULT_OK, new AccountKitLoginResult(accessToken, null, false));
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED, new AccountKitLoginResult(null, null, true));
    }

    private void finishWith(int resultCode, AccountKitLoginResult result) {
        Intent data = new Intent();
        data.putExtra(EXTRA_LOGIN_RESULT, result);
        setResult(resultCode, data);
        finish();
    }
}
