/*
 * Final step of client registration: fills the name, mobile and photo fields from the pending
 * register user stored through BundleService, then saves, validates and submits them. Subclasses
 * supply the layout and extra setup, and onCreateView calls that setup after the shared views are
 * bound. One user JSON object is shared throughout: displayData loads it in onActivityCreated,
 * saveImage adds a base64 photo to it, and saveData writes the fields into it and stores it again.
 * After a successful request, the fragment opens ActivateFragment when configuration enables
 * activation. Otherwise it shows the result and, once that alert is closed, clears the stored
 * user, dismisses and selects the login menu.
 */
package com.bb.vtc.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.ImageUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.hbb20.CountryCodePicker;

import org.json.JSONObject;

public abstract class BaseRegisterClientCompleteFragment extends ImagePickerFragment {

    protected EditText edtFirstName;
    protected EditText edtLastName;
    protected EditText edtMobile;
    protected CountryCodePicker ccpMobile;
    protected ImageView imvPhoto;

    protected JSONObject user;

    /**
     * The layout must contain the first-name, last-name, mobile and country-picker fields and the
     * action button, which are used without null checks; the photo view is optional in saveImage.
     */
    protected abstract int getLayoutResId();

    protected abstract void initControls();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(this.getLayoutResId(), container, false);

        this.edtFirstName = this.view.findViewById(R.id.edt_first_name);
        this.edtLastName = this.view.findViewById(R.id.edt_last_name);
        this.edtMobile = this.view.findViewById(R.id.edt_mobile);
        this.ccpMobile = this.view.findViewById(R.id.ccp_mobile);
        this.imvPhoto = this.view.findViewById(R.id.imv_photo);

        Button btnAction = this.view.findViewById(R.id.btn_action);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseRegisterClientCompleteFragment.this.registerClient();
            }
        });

        // Called after the shared fields and button are bound, so subclasses can use them here.
        this.initControls();

        return this.view;
    }

    @Override
    protected void saveImage(Bitmap bitmap) {
        if (this.imvPhoto != null) {
            Bitmap resizedBitmap = ImageUtil.resizeImage(bitmap, 0.2f);
            this.imvPhoto.setImageBitmap(resizedBitmap);

            String binaryImage = ImageUtil.toBase64(resizedBitmap);
            JSONUtil.put(this.user, "binary_photo", binaryImage);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.displayData();
    }

    protected void displayData() {
        // Replaces the in-memory user with the stored one, so stored data wins over anything held
        // before this call.
        this.user = new BundleService(this.context).loadRegisterUser();

        if (this.user != null) {
            this.edtFirstName.setText(JSONUtil.getString(this.user, "first_name"));
            this.edtLastName.setText(JSONUtil.getString(this.user, "last_name"));

            String mobile = JSONUtil.getString(this.user, "mobile");
            if (!StringUtil.isNullOrEmpty(mobile)) {
                // DataUtil splits the stored full number between the country picker and the
                // local-number field.
                DataUtil.displayPhoneNumber(mobile, this.edtMobile, this.ccpMobile);
            }

            String binaryData = JSONUtil.getString(this.user, "binary_photo");
            if (!StringUtil.isNullOrEmpty(binaryData)) {
                // Decodes the photo saved earlier by saveImage and saveData.
                Bitmap bitmap = ImageUtil.fromBase64(binaryData);
                this.imvPhoto.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Creates the user if needed, writes the current field values and stores it; e.g. country code
     * "+33" and local number "612345678" are saved as "33612345678".
     */
    protected void saveData() {
        if (this.user == null) {
            this.user = new JSONObject();
        }

        JSONUtil.put(this.user, "first_name", this.edtFirstName.getText().toString());
        JSONUtil.put(this.user, "last_name", this.edtLastName.getText().toString());

        String countryCode = this.ccpMobile.getSelectedCountryCode().replace("+", "");
        String phoneNumber = countryCode + this.edtMobile.getText().toString();
        JSONUtil.put(this.user, "mobile", phoneNumber);

        new BundleService(this.context).saveRegisterUser(this.user);
    }

    /**
     * Checks in order and alerts only the first failure; names are read from the user JSON, so
     * saveData must run first. The phone check uses libphonenumber's isPossibleNumber on the raw
     * local number with the picker's region code.
     */
    protected boolean isValidData() {
        boolean isValid = false;

        if (StringUtil.isNullOrEmpty(JSONUtil.getString(this.user, "first_name"))) {
            this.showAlert(this.getString(R.string.empty_first_name));
        } else if (StringUtil.isNullOrEmpty(JSONUtil.getString(this.user, "last_name"))) {
            this.showAlert(this.getString(R.string.empty_last_name));
        } else {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            String regionCode = this.ccpMobile.getSelectedCountryNameCode();
            String phoneNumberStr = this.edtMobile.getText().toString();
            boolean validPhoneNumber = phoneNumberUtil.isPossibleNumber(phoneNumberStr, regionCode);
            if (!validPhoneNumber) {
                this.showAlert(this.getString(R.string.invalid_phone_number));
            } else {
                isValid = true;
            }
        }

        return isValid;
    }

    protected void registerClient() {
        // Input is saved before validation, so even invalid values are stored and shown again next
        // time.
        this.saveData();

        if (this.isValidData()) {
            this.showWaitingDialog(this.context.getString(R.string.processing_request));

            NetworkService service = new NetworkService(this.context);
            service.registerClient(this.user, new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult serviceResult) {
                    // The waiting dialog is hidden before either result branch runs.
                    BaseRegisterClientCompleteFragment.this.hideWaitingDialog();

                    if (serviceResult.containsNoError()) {
                        if (Configuration.getInstance(BaseRegisterClientCompleteFragment.this.context)
                                .isClientRegisterActivationEnabled()) {
                            ActivateFragment fragment = new ActivateFragment();
                            BaseRegisterClientCompleteFragment.this.addFragmentOnDialog(fragment);
                        } else {
                            BaseRegisterClientCompleteFragment.this.showAlert(
                                    serviceResult.toString(), new IAlertHandler() {
                                        @Override
                                        public void onClose() {
                                            // The stored user is cleared only after the success
                                            // alert closes; the activation path keeps it.
                                            new BundleService(BaseRegisterClientCompleteFragment.this.context).saveRegisterUser(null);

                                            BaseRegisterClientCompleteFragment.this.dismiss(false);
                                            BaseRegisterClientCompleteFragment.this.menuHandler.selectMenuId(Constant.MENU_ID_LOGIN);
                                        }
                                    });
                        }
                    } else {
                        BaseRegisterClientCompleteFragment.this.showAlert(serviceResult.toString());
                    }
                }
            });
        }
    }

    @Override
    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.edtFirstName.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(this.edtLastName.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(this.edtMobile.getWindowToken(), 0);
    }
}
