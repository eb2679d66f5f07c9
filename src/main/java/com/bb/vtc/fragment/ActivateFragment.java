/*
 * Shows a PIN entry screen that activates a registered account. When a PIN has been entered, it is
 * sent with the email from the stored registration to the activation service. The reply is then
 * shown in an alert. On success, closing that alert clears the stored registration and switches to
 * the login menu. onActivityCreated wires up the PIN field, which relies on the view inflated in
 * onCreateView.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Constant;

public class ActivateFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_activate, container, false);
        return view;
    }

    /**
     * Runs only after a successful activation: it saves a null registration so the stored one is
     * cleared, dismisses this screen, and then selects the login menu.
     */
    public void cancel() {
        new BundleService(context).saveRegisterUser(null);
        dismiss(false);
        menuHandler.selectMenuId(Constant.MENU_ID_LOGIN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called here because activate looks up the PIN field in the view, which exists only after
        // onCreateView.
        activate();
    }

    public void activate() {
        PinEntryEditText pinEntry = view.findViewById(R.id.txt_pin_entry);
        showSoftKeyboard();
        // If the layout has no PIN field, no listener is set and no activation can be sent.
        if (pinEntry != null) {
            pinEntry.requestFocus();
            pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence str) {
                    showWaitingDialog(context.getString(R.string.app_name), context.getString(R.string.wait_processing_request));
                    NetworkService service = new NetworkService(getContext());
                    // The entered PIN is the token, and the email is read from the registration
                    // saved earlier, so the request depends on that record still being stored.
                    String token = str.toString();
                    String email = JSONUtil.getString(new BundleService(getContext()).loadRegisterUser(), "email");
                    service.activateClient(token, email, new IServiceResultHandler() {
                        @Override
                        public void onReceiveResult(ServiceResult serviceResult) {
                            hideWaitingDialog();
                            // On an error the alert only reports it and the screen stays open;
                            // only the success alert goes on to cancel when it is closed.
                            if (serviceResult.containsError()) {
                                showAlert(serviceResult.toString());
                            } else {
                                showAlert(serviceResult.toString(), new IAlertHandler() {
                                    @Override
                                    public void onClose() {
                                        cancel();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void updateToolbar() {
        // Hides the keyboard that activate opened, then shows a white toolbar with the logo if the
        // toolbar layout contains one.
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
