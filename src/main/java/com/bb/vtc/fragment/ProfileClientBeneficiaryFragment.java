/*
 * Shows a company beneficiary profile: id, name, phone, address, city, postal code, country with
 * its flag, and the manager's name and email. The views are bound in onCreateView, filled in
 * onActivityCreated from the profile passed to setProfile or else the stored user profile, and
 * released in onDestroyView. When another fragment is set as the target, onStart turns the
 * toolbar's right button into a close button.
 */
package com.bb.vtc.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.DataUtil;
import com.jwang123.flagkit.FlagKit;

import org.json.JSONObject;

public class ProfileClientBeneficiaryFragment extends com.bb.corelib.fragment.v4.BaseFragment {
    /**
     * Kept so onDestroyView can release the bindings made in onCreateView.
     */
    Unbinder unbinder;
    
    private JSONObject profile;

    @BindView(R.id.imv_country)
    ImageView imvCountry;
    @BindView(R.id.txv_name)
    TextView txvName;
    @BindView(R.id.txv_email)
    TextView txvEmail;
    @BindView(R.id.txv_id)
    TextView txvId;
    @BindView(R.id.txv_phone)
    TextView txvPhone;
    @BindView(R.id.txv_address)
    TextView txvAddress;
    @BindView(R.id.txv_city)
    TextView txvCity;
    @BindView(R.id.txv_postal_code)
    TextView txvPostalCode;
    @BindView(R.id.txv_country)
    TextView txvCountry;
    @BindView(R.id.txv_manager_name)
    TextView txvManagerName;

    /**
     * Must be called before the fragment's activity is created to take effect; otherwise the
     * stored profile is shown.
     */
    public void setProfile(JSONObject profile) {
        this.profile = profile;
    }

    @Override
    public void updateToolbar() {

    }

    @Override
    public void onStart() {
        super.onStart();

        com.bb.corelib.fragment.v4.BaseFragment lastFragment = (com.bb.corelib.fragment.v4.BaseFragment) getTargetFragment();

        // The close button is set only when a target fragment is present; without one the toolbar
        // is left unchanged.
        if (lastFragment != null) {
            ImageButton rightButton = activity.findViewById(R.id.btn_toolbar_right);

            if (rightButton != null) {
                rightButton.setImageResource(R.mipmap.close_black);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

        displayData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile_beneficiary, container, false);

        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    private void displayData() {
        if (profile == null) {
            profile = new BundleService(context).loadUserProfile();
        }

        txvId.setText(JSONUtil.getString(profile, "org_id"));
        txvName.setText(JSONUtil.getString(profile, "company_name"));
        // The phone passes through DataUtil.formatPhone, while the other fields are shown as
        // stored.
        txvPhone.setText(DataUtil.formatPhone(JSONUtil.getString(profile, "phone")));
        txvAddress.setText(JSONUtil.getString(profile, "address"));
        txvPostalCode.setText(JSONUtil.getString(profile, "postal_code"));
        txvCity.setText(JSONUtil.getString(profile, "city"));

        String country = JSONUtil.getString(profile, "country");
        txvCountry.setText(country);

        // The country code is lowercased for FlagKit, so "FR" becomes "fr"; if no flag is found,
        // the exception is ignored and the image is not changed.
        if (!StringUtil.isNullOrEmpty(country)) {
            try {
                Drawable drawable = FlagKit.drawableWithFlag(context, country.toLowerCase());

                if (drawable != null) {
                    imvCountry.setImageDrawable(drawable);
                }
            }
            catch (Resources.NotFoundException e) {}
        }
        else {
            // An empty or missing country clears any flag shown before.
            imvCountry.setImageDrawable(null);
        }

        txvManagerName.setText(JSONUtil.getString(profile, "manager_name"));
        // The email shown is the manager's, not the company's.
        txvEmail.setText(JSONUtil.getString(profile, "manager_email"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After unbind the view fields are null, so nothing may touch them once the view is
        // destroyed.
        unbinder.unbind();
    }
}
