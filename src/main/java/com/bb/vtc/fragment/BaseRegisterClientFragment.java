/*
 * Collects an email and password for client registration, stores them in a saved register-user
 * JSON object, and moves on to a completion fragment chosen by the subclass once the input passes
 * validation. onCreateView binds the shared fields, and it must run before onActivityCreated,
 * whose displayData puts the saved email back into edtEmail. Subclasses supply the layout, extra
 * setup in initControls and the next fragment. The action button calls next, which validates
 * (saving first) and opens the next fragment on a dialog only if every check passes.
 */
package com.bb.vtc.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.rm.rmswitch.RMSwitch;

import org.json.JSONObject;

public abstract class BaseRegisterClientFragment extends com.bb.corelib.fragment.v4.BaseFragment {
  protected EditText edtEmail;
  protected EditText edtPassword;
  protected EditText edtPasswordConfirm;
  protected Button btnAction;
  /**
   * Holds the register user loaded in displayData or created in saveData; it stays null until one
   * of them runs.
   */
  JSONObject user;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(getLayoutResId(), container, false);

    edtEmail = view.findViewById(R.id.edt_email);
    edtPassword = view.findViewById(R.id.edt_password);
    edtPasswordConfirm = view.findViewById(R.id.edt_password_confirm);
    btnAction = view.findViewById(R.id.btn_action);
    // The button starts disabled and is enabled only by the accept switch below, so a layout
    // without swt_accept leaves it disabled unless initControls enables it.
    btnAction.setEnabled(false);
    btnAction.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) { next(); }
    });

    RMSwitch swtAccept = view.findViewById(R.id.swt_accept);
    if(swtAccept != null) {
      swtAccept.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
        @Override
        public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
          btnAction.setEnabled(isChecked);
        }
      });
    }

    initControls();

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    displayData();
  }

  protected  void displayData() {
    // Only the email is restored; both password fields stay empty.
    user = new BundleService(context).loadRegisterUser();
    if (user != null) {
      edtEmail.setText(JSONUtil.getString(user, "email"));
    }
  }

  protected  void saveData() {
    if (user == null) {
      user = new JSONObject();
    }

    JSONUtil.put(user, "email", edtEmail.getText().toString());
    JSONUtil.put(user, "password", edtPassword.getText().toString());

    new BundleService(context).saveRegisterUser(user);
  }

  protected boolean isValidData() {
    boolean valid = false;
    // Saving runs before any check, so the typed email and password are stored even when
    // validation then fails.
    saveData();

    // Checks run in the order email, password, confirmation, and only the first failure shows an
    // alert. The confirmation is compared with the password field directly, because it is never
    // stored.
    if (!StringUtil.isValidEmail(JSONUtil.getString(user, "email"))) {
        showAlert(getString(R.string.invalid_email));

    } else if (StringUtil.isNullOrEmpty(JSONUtil.getString(user, "password"))) {
        showAlert(getString(R.string.empty_password));

    } else if (!StringUtil.equal(edtPasswordConfirm.getText().toString(), edtPassword.getText().toString())) {
        showAlert(getString(R.string.password_mismatched));

    } else {
      valid = true;

    }

    return valid;
  }

  protected abstract int getLayoutResId();
  protected abstract BaseRegisterClientCompleteFragment getNextFragment();
  protected abstract void initControls();
  protected void next() {
    if (isValidData()) {
      com.bb.corelib.fragment.v4.BaseFragment fragment = getNextFragment();
      addFragmentOnDialog(fragment);
    }
  }

  @Override
  public void hideSoftKeyboard() {
    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
            Activity.INPUT_METHOD_SERVICE);

    // Any of the three fields may hold focus, so the keyboard is hidden against each one's window
    // token.
    inputMethodManager.hideSoftInputFromWindow(edtEmail.getWindowToken(), 0);
    inputMethodManager.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
    inputMethodManager.hideSoftInputFromWindow(edtPasswordConfirm.getWindowToken(), 0);
  }
}
