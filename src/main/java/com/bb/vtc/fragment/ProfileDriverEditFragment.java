/*
 * An edit form for the logged-in driver's name, mobile number and company name, address and city;
 * the email is shown but not editable. onCreateView finds the fields and wires the validate
 * button, and onActivityCreated then calls displayData, which loads the stored user into user,
 * profile and company and fills the form. Pressing validate runs isValidData, and only if it
 * passes does saveData send the edited fields through NetworkService.updateProfile. On a result
 * without errors, saveData stores the locally updated user through BundleService. displayData must
 * run before saveData, because saveData writes into the objects that displayData loads.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.DataUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.hbb20.CountryCodePicker;

import org.json.JSONObject;

public class ProfileDriverEditFragment extends BaseFragment {
    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtMobile;
    private EditText edtCompanyName;
    private EditText edtCompanyAddress;
    private EditText edtCity;
    private TextView txvEmail;

    private CountryCodePicker pikPhoneCode;
    private Button btnValidate;

    /**
     * Loaded by displayData and changed in place by saveData; they reach storage only after a
     * successful update.
     */
    private JSONObject user;
    private JSONObject profile;
    private JSONObject company;

    @Override
    public void updateToolbar() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // The close button is set up only when a target fragment was given, for example by the
        // screen that opened this one.
        BaseFragment lastFragment = (BaseFragment) getTargetFragment();
        if (lastFragment != null) {
            ImageButton btnToolbarClose = activity.findViewById(R.id.btn_toolbar_right);
            if (btnToolbarClose != null) {
                btnToolbarClose.setImageResource(R.mipmap.close_black);
                btnToolbarClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss(false);
                    }
                });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the fields it writes into have already been found.
        displayData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile_driver_edit, container, false);
        setupTouchingToHideSoftKeyboardOnView(view);

        edtFirstName = view.findViewById(R.id.edt_first_name);
        edtLastName = view.findViewById(R.id.edt_last_name);
        edtCompanyName = view.findViewById(R.id.edt_company_name);
        edtCompanyAddress = view.findViewById(R.id.edt_company_address);
        edtCity = view.findViewById(R.id.edt_city);
        edtMobile = view.findViewById(R.id.edt_mobile);
        txvEmail = view.findViewById(R.id.txv_email);
        pikPhoneCode = view.findViewById(R.id.pik_phone_code);

        btnValidate = view.findViewById(R.id.btn_validate);
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });

        // Each editable field hides the soft keyboard when it loses focus.
        hideKeyboardWhenLostFocusOnEditText(edtFirstName);
        hideKeyboardWhenLostFocusOnEditText(edtLastName);

        hideKeyboardWhenLostFocusOnEditText(edtCity);
        hideKeyboardWhenLostFocusOnEditText(edtCompanyAddress);
        hideKeyboardWhenLostFocusOnEditText(edtCompanyName);
        hideKeyboardWhenLostFocusOnEditText(edtMobile);
        return view;
    }

    private void saveData() {
        if (isValidData()) {
            // The picker's dial code, with any "+" removed, is put before the typed digits: code
            // "33" and typed "612345678" give "33612345678". The stored mobile therefore has no
            // leading "+", which displayData adds back.
            String phoneCode = pikPhoneCode.getSelectedCountryCode().replace("+", "");
            String phoneNumber = phoneCode + edtMobile.getText().toString();
            // Only the editable fields go into the request; email is not sent.
            JSONObject mobileUser = new JSONObject();
            JSONUtil.put(mobileUser, "first_name", edtFirstName.getText().toString());
            JSONUtil.put(mobileUser, "last_name", edtLastName.getText().toString());
            JSONUtil.put(mobileUser, "mobile", phoneNumber);

            JSONUtil.put(mobileUser, "company_name", edtCompanyName.getText().toString());
            JSONUtil.put(mobileUser, "company_address", edtCompanyAddress.getText().toString());
            JSONUtil.put(mobileUser, "city", edtCity.getText().toString());

            // The same values are copied into the in-memory profile and company, so the cached
            // user matches what was sent.
            JSONUtil.put(profile, "first_name", edtFirstName.getText().toString());
            JSONUtil.put(profile, "last_name", edtLastName.getText().toString());
            JSONUtil.put(profile, "mobile", phoneNumber);
            JSONUtil.put(user, "profile", profile);

            JSONUtil.put(company, "company_name", edtCompanyName.getText().toString());
            JSONUtil.put(company, "company_address", edtCompanyAddress.getText().toString());
            JSONUtil.put(company, "city", edtCity.getText().toString());
            JSONUtil.put(user, "company", company);

            NetworkService networkService = new NetworkService(getContext());
            // The waiting dialog opens before the asynchronous request, and the result handler
            // closes it.
            showWaitingDialog(getString(R.string.processing_request));
            networkService.updateProfile(mobileUser, new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult serviceResult) {
                    hideWaitingDialog();
                    // The result text is shown on success and on failure alike.
                    showAlert(serviceResult.toString());
                    // The cached user is saved only when the server reports no error; otherwise
                    // storage keeps the old values.
                    if (serviceResult.containsNoError()) {
                        BundleService bundleService = new BundleService(context);
                        bundleService.saveLoggedInUser(user);
                    }
                }
            });
        }
    }

    /**
     * The checks run in a fixed order: last name, first name, phone, company name, company
     * address, then city. Only the first failure shows an alert, and the method returns true only
     * when every check passes.
     */
    private boolean isValidData() {
        boolean isValid = false;
        if (StringUtil.isNullOrEmpty(edtLastName.getText().toString())) {
            showAlert(context.getString(R.string.empty_last_name));
        } else if (StringUtil.isNullOrEmpty(edtFirstName.getText().toString())) {
            showAlert(context.getString(R.string.empty_first_name));
        } else {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // The picker's two-letter region code tells libphonenumber how to read the typed
            // number, which is checked without the dial code.
            String regionCode = pikPhoneCode.getSelectedCountryNameCode();
            String phoneNumber = edtMobile.getText().toString();
            // isPossibleNumber is a length-based plausibility check for that region, not a full
            // validity check.
            if (!util.isPossibleNumber(phoneNumber, regionCode)) {
                showAlert(getString(R.string.invalid_phone_number));
            } else if (StringUtil.isNullOrEmpty(edtCompanyName.getText().toString())) {
                showAlert(context.getString(R.string.empty_company_name));
            } else if (StringUtil.isNullOrEmpty(edtCompanyAddress.getText().toString())) {
                showAlert(context.getString(R.string.empty_company_address));
            } else if (StringUtil.isNullOrEmpty(edtCity.getText().toString())) {
                showAlert(context.getString(R.string.empty_city));
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    private void displayData() {
        BundleService bundleService = new BundleService(context);
        user = bundleService.loadLoggedInUser();
        profile = JSONUtil.getJSONObject(user, "profile");
        company = JSONUtil.getJSONObject(user, "company");

        txvEmail.setText(JSONUtil.getString(profile, "email"));
        edtFirstName.setText(JSONUtil.getString(profile, "first_name"));
        edtLastName.setText(JSONUtil.getString(profile, "last_name"));
        // The stored mobile holds digits only, so "+" is added before DataUtil splits it between
        // the picker and the mobile field.
        String phone = "+" + JSONUtil.getString(profile, "mobile");
        DataUtil.displayPhoneNumber(phone, edtMobile, pikPhoneCode);

        edtCompanyName.setText(JSONUtil.getString(company, "company_name"));
        edtCompanyAddress.setText(JSONUtil.getString(company, "company_address"));
        edtCity.setText(JSONUtil.getString(company, "city"));
    }
}
