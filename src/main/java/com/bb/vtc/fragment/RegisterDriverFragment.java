/*
 * Collects a driver's company address, company name and city and adds them to a registration JSON
 * object that is handed in through setUser. The submit button stays disabled until the accept
 * switch is on. A submit saves the fields into that object and persists it through BundleService,
 * then checks them. If all three are filled, it sends the object through NetworkService. Only a
 * result without errors clears the saved draft and returns to the login menu.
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

import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Constant;
import com.rm.rmswitch.RMSwitch;

import org.json.JSONObject;

public class RegisterDriverFragment extends com.bb.corelib.fragment.v4.BaseFragment {
    EditText edtCompanyAddress;
    EditText edtCompanyName;
    EditText edtCity;

    /**
     * Must be called before the button is pressed, because saveData and the network request both
     * use this object.
     */
    public void setUser(JSONObject user) {
        this.user = user;
    }

    JSONObject user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_register_driver, container, false);

        edtCompanyAddress = view.findViewById(R.id.edt_company_address);
        edtCompanyName = view.findViewById(R.id.edt_company_name);
        edtCity = view.findViewById(R.id.edt_city);

        final Button btnAction = view.findViewById(R.id.btn_action);
        // Starts disabled so nothing can be submitted before the accept switch has been turned on.
        btnAction.setEnabled(false);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerDriver();
            }
        });

        RMSwitch swtAccept = view.findViewById(R.id.swt_accept);
        // The observer mirrors the switch state, so turning the switch back off disables the
        // button again.
        swtAccept.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                btnAction.setEnabled(isChecked);
            }
        });

        return view;
    }

    /**
     * Copies the raw, untrimmed text into the shared user object and persists the whole object.
     * The draft is therefore saved even when the later checks fail.
     */
    private void saveData() {
        JSONUtil.put(user, "company_address", edtCompanyAddress.getText().toString());
        JSONUtil.put(user, "company_name", edtCompanyName.getText().toString());
        JSONUtil.put(user, "city", edtCity.getText().toString());
        BundleService bundleService = new BundleService(context);
        bundleService.saveRegisterUser(user);
    }

    /**
     * Saves first, then checks the stored values in a fixed order and alerts only about the first
     * empty one. For example, with the address filled and the company name empty, only
     * empty_company_name is shown and the city is not checked.
     */
    private boolean isValidData() {
        boolean result = false;
        saveData();
        if (StringUtil.isNullOrEmpty(JSONUtil.getString(user, "company_address"))) {
            showAlert(context.getString(R.string.empty_company_address));
        } else if (StringUtil.isNullOrEmpty(JSONUtil.getString(user, "company_name"))) {
            showAlert(context.getString(R.string.empty_company_name));
        } else if (StringUtil.isNullOrEmpty(JSONUtil.getString(user, "city"))) {
            showAlert(context.getString(R.string.empty_city));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Closes this fragment and then selects the login menu entry through the shared menu handler.
     */
    public void cancel() {
        dismiss(false);
        menuHandler.selectMenuId(Constant.MENU_ID_LOGIN);
    }

    /**
     * Sends a request only after isValidData passes. The waiting dialog stays up until the
     * callback hides it.
     */
    private void registerDriver() {
        if (isValidData()) {
            final NetworkService networkService = new NetworkService(context);
            showWaitingDialog(context.getString(R.string.processing_request));
            networkService.registerDriver(user, new IServiceResultHandler() {
                @Override
                public void onReceiveResult(final ServiceResult serviceResult) {
                    hideWaitingDialog();
                    // The service result text is shown whether the request failed or succeeded.
                    // What happens next waits until the user closes the alert.
                    showAlert(serviceResult.toString(), new IAlertHandler() {
                        @Override
                        public void onClose() {
                            // On error the form and the saved draft are kept so the user can
                            // retry. On success the persisted draft is cleared before leaving.
                            if (serviceResult.containsNoError()) {
                                BundleService bundleService = new BundleService(context);
                                bundleService.saveRegisterUser(null);
                                cancel();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void updateToolbar() {
        hideSoftKeyboard();
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            ImageView imvLogo = toolbar.findViewById(R.id.toolbar_logo);
            if (imvLogo != null) {
                imvLogo.setVisibility(View.VISIBLE);
            }
        }
    }
}
