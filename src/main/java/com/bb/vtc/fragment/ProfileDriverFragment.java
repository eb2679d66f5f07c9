/*
 * Fills the inherited profile views from ProfileFragment with the driver's name, email and mobile
 * number. displayData uses the user already set on the fragment and loads the logged-in user only
 * when none is set. viewProfile and the company row both open a ProfileCompanyFragment in a dialog
 * with this fragment as its target; they differ only in the request code, 2 or 3. The toolbar's
 * right button is turned into a close button.
 */
package com.bb.vtc.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IChangePasswordHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.DataUtil;

import org.json.JSONObject;

/**
 * A driver's profile summary: the one given to setUser, else the logged-in driver's. Tapping the
 * company area opens the company profile in a dialog.
 */
public class ProfileDriverFragment extends ProfileFragment implements IChangePasswordHandler {

    /**
     * The company row; tapping it opens the company profile.
     */
    private View viewCompany;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_profile_driver;
    }

    @Override
    protected void loadControls() {
        // These fields are not declared here; they are inherited and filled from this layout's
        // ids.
        txvEmail = view.findViewById(R.id.txv_email);
        txvName = view.findViewById(R.id.txv_name);
        txvMobile = view.findViewById(R.id.txv_mobile);
        btnLogout = view.findViewById(R.id.btn_signout);
        viewChangePassword = view.findViewById(R.id.lay_change_password);
        viewProfile = view.findViewById(R.id.lay_profile);
        viewCompany = view.findViewById(R.id.lay_company);
        viewCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewCompanyProfile();
            }
        });
    }

    private void viewCompanyProfile() {
        ProfileCompanyFragment companyFragment = new ProfileCompanyFragment();
        // Request code 3 tells this path apart from viewProfile, which uses 2.
        companyFragment.setTargetFragment(this, 3);
        addFragmentOnDialog(companyFragment);
    }

    @Override
    protected void viewProfile() {
        ProfileCompanyFragment companyFragment = new ProfileCompanyFragment();
        companyFragment.setTargetFragment(this, 2);
        addFragmentOnDialog(companyFragment);
    }

    @Override
    public void updateToolbar() {
        ImageButton btnRight = activity.findViewById(R.id.btn_toolbar_right);
        if (btnRight != null) {
            btnRight.setImageResource(R.mipmap.close_black);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss(false);
                }
            });
        }
    }

    @Override
    protected void displayData() {
        BundleService bundleService = new BundleService(this.getContext());
        // A user supplied beforehand takes priority; the stored logged-in user is only a fallback.
        if (user == null) user = bundleService.loadLoggedInUser();
        JSONObject profile = JSONUtil.getJSONObject(user, "profile");
        String firstName = JSONUtil.getString(profile, "first_name");
        String lastName = JSONUtil.getString(profile, "last_name");
        String email = JSONUtil.getString(profile, "email");
        String mobile = JSONUtil.getString(profile, "mobile");

        txvEmail.setText(email);
        txvName.setText(DataUtil.formatName(firstName, lastName));
        // The stored mobile has no leading "+", so it is added for display, e.g. "33612345678" is
        // shown as "+33612345678".
        txvMobile.setText("+" + mobile);
    }
}
