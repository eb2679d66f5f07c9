/*
 * Abstract base for a profile screen: each subclass supplies the layout, binds its views, fills
 * them and opens the profile detail, and this class attaches click handlers to whichever of the
 * change-password area, profile area and logout button the subclass found. onCreateView inflates
 * the layout, calls loadControls and then wires the listeners; displayData runs only later, in
 * onActivityCreated. Changing the password opens a dialog that calls back into changePassword(old,
 * new), which sends the request through NetworkService and logs the user out when it succeeds.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.vtc.R;
import com.bb.vtc.dialog.ChangePasswordDialog;
import com.bb.vtc.handler.IChangePasswordHandler;
import com.bb.vtc.service.NetworkService;

import org.json.JSONObject;

public abstract class ProfileFragment extends com.bb.corelib.fragment.v4.BaseFragment implements IChangePasswordHandler {

    protected View viewProfile, viewChangePassword;
    protected TextView txvName, txvEmail, txvMobile, txvTitle, txvUserType;
    protected ImageView imvPhoto;
    protected Button btnLogout;
    /**
     * user is filled in through setUser before display, and subclasses read it from here.
     */
    protected JSONObject user, profile;

    protected abstract void loadControls();
    protected abstract void displayData();
    protected abstract int getLayoutResId();
    protected abstract void viewProfile();

    public void setUser(JSONObject user) {
        this.user = user;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is the base class field that subclasses read in loadControls, so it must be
        // assigned before that call.
        view = inflater.inflate(getLayoutResId(), container, false);

        // loadControls must run before the null checks below because it assigns
        // viewChangePassword, viewProfile and btnLogout; any of them left null simply gets no
        // listener.
        loadControls();

        if (viewChangePassword != null) {
            viewChangePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changePassword();
                }
            });
        }
        if (viewProfile != null) {
            viewProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewProfile();
                }
            });
        }
        if (btnLogout != null) {
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logout();
                }
            });
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        displayData();
    }

    protected void changePassword() {
        // Passing this as the IChangePasswordHandler is what routes the dialog's result into
        // changePassword(String, String) below.
        ChangePasswordDialog dialog = ChangePasswordDialog.newInstance(this);
        dialog.show(getFragmentManager(), "");
    }

    protected void logout() {
        // The fragment is dismissed before authHandler performs the logout.
        dismiss(false);
        authHandler.doLogout();
    }

    @Override
    public void changePassword(String oldPassword, String newPassword) {
        showWaitingDialog(context.getString(R.string.wait_processing_request));

        NetworkService service = new NetworkService(context);
        service.changePassword(oldPassword, newPassword, new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                // The waiting dialog is hidden first, so it closes on both error and success.
                hideWaitingDialog();

                // On error the alert shows the result's text and the session stays open; on
                // success the flow ends in logout().
                if (serviceResult.containsError()) {
                    showAlert(serviceResult.toString());
                }
                else {
                    JSONObject data = (JSONObject) serviceResult.getData();
                    logout();
                }
            }
        });
    }

    @Override
    public void updateToolbar() {
        // INVISIBLE hides the right toolbar button while keeping its space; if the activity has no
        // such button, nothing changes.
        ImageButton rightButton = activity.findViewById(R.id.btn_toolbar_right);
        if (rightButton != null)
            rightButton.setVisibility(View.INVISIBLE);
    }
}
