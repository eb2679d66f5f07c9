/*
 * Shows a company manager's name, birth date, address and country flag. The data comes from the
 * object given to setProfile when it has entries; otherwise it comes from the logged-in user's
 * "company" object loaded through BundleService. Views are bound by ButterKnife in onCreateView
 * and unbound in onDestroyView.
 */
package com.bb.vtc.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.DataUtil;
import com.jwang123.flagkit.FlagKit;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public class ProfileCompanyManagerFragment extends ProfileFragment {
    @BindView(R.id.txv_manager_name) TextView txvManagerName;
    @BindView(R.id.txv_address) TextView txvAddress;
    @BindView(R.id.txv_birth_date) TextView txvBirthDate;
    @BindView(R.id.imv_photo) CircleImageView imvPhoto;
    @BindView(R.id.lay_photo) RelativeLayout layPhoto;
    @BindView(R.id.imv_country) ImageView imvCountry;

    /**
     * Despite its name, this holds the company object when displayData falls back to the stored
     * user.
     */
    private JSONObject profile;
    Unbinder unbinder;

    public void setProfile(JSONObject profile) {
        this.profile = profile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile_company_manager, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_profile_company_manager;
    }

    @Override
    protected void loadControls() {

    }

    @Override
    protected void viewProfile() {

    }

    @Override
    public void updateToolbar() {
    }

    @Override
    protected void displayData() {
        // An empty object counts as missing: setProfile(new JSONObject()) has length 0, so the
        // stored user's company is used.
        if (null == profile || profile.length() == 0) {
            BundleService bundleService = new BundleService(this.getContext());
            user = bundleService.loadLoggedInUser();
            profile = JSONUtil.getJSONObject(user, "company");
        }
        // The manager's first and last name are merged into one line by DataUtil.formatName.
        txvManagerName.setText(DataUtil.formatName(JSONUtil.getString(profile, "manager_first_name"),
                JSONUtil.getString(profile, "manager_last_name")));
        // birth_date is converted from the backend's date format to the app's format using the
        // context.
        txvBirthDate.setText(DataUtil.convertBackendDateToAppDate(JSONUtil.getString(profile, "birth_date"), context));
        txvAddress.setText(JSONUtil.getString(profile, "manager_address"));
        try {
            // The country value is passed to FlagKit as a country code to pick a flag drawable.
            Drawable imgDrawable = FlagKit.drawableWithFlag(context, JSONUtil.getString(profile, "country"));
            imvCountry.setImageDrawable(imgDrawable);
        } catch (Resources.NotFoundException e) {
            // no flag for this country code; the image is left unchanged
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes onCreateView has run and set unbinder.
        unbinder.unbind();
    }
}
