/*
 * Shows the logged-in user's profile and company details as read-only text and loads the company
 * logo. onCreateView inflates the layout and binds the annotated views through ButterKnife, and
 * onDestroyView releases them. displayData reads the user fresh from BundleService on every call
 * and overwrites the profile field, so a value passed to setProfile does not survive a displayData
 * call. The JSON sections it reads are the user's "profile" object (type, email, mobile) and
 * "company" object (name, address, IBAN, city, VAT number, phone, logo).
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.DataUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public class ProfileCompanyInfoFragment extends ProfileFragment {
    @BindView(R.id.txv_company_address) TextView txvCompanyAddress;
    @BindView(R.id.txv_email) TextView txvEmail;
    @BindView(R.id.txv_company_name) TextView txvCompanyName;
    @BindView(R.id.txv_mobile) TextView txvMobile;
    @BindView(R.id.txv_phone) TextView txvPhone;
    @BindView(R.id.txv_user_type) TextView txvUserType;
    @BindView(R.id.txv_vat_no) TextView txvVatNo;
    @BindView(R.id.txv_city) TextView txvCity;
    @BindView(R.id.txv_iban) TextView txvIban;
    @BindView(R.id.imv_logo) CircleImageView imvLogo;
    @BindView(R.id.lay_photo) RelativeLayout layPhoto;

    /**
     * Set from the user's "company" object in displayData; it is null until displayData has run.
     */
    JSONObject company;

    private JSONObject profile;
    Unbinder unbinder;

    public void setProfile(JSONObject profile) {
        this.profile = profile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile_company_info, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound view fields once the view
        // hierarchy is gone.
        unbinder = ButterKnife.bind(this, view);
        loadControls();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing unbinder after use makes a repeated onDestroyView a no-op, because a second
        // unbind on the binding class throws IllegalStateException.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Returns the same layout that onCreateView inflates directly.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_profile_company_info;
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
        BundleService bundleService = new BundleService(this.getContext());
        user = bundleService.loadLoggedInUser();

        // Both JSON sections are replaced from the stored user, discarding whatever setProfile
        // stored.
        profile = JSONUtil.getJSONObject(user, "profile");
        company = JSONUtil.getJSONObject(user, "company");

        // The raw user_type value is mapped to display text by DataUtil, which is also given the
        // context.
        txvUserType.setText(DataUtil.getUserType(JSONUtil.getString(profile, "user_type"), context));
        txvEmail.setText(JSONUtil.getString(profile, "email"));
        txvMobile.setText(DataUtil.formatPhone(JSONUtil.getString(profile, "mobile")));

        txvCompanyName.setText(JSONUtil.getString(company, "company_name"));
        txvCompanyAddress.setText(JSONUtil.getString(company, "company_address"));

        if (new BundleService(context).isAutoEnterpreneur()) {
        }

        txvIban.setText(JSONUtil.getString(company, "iban"));
        txvCity.setText(JSONUtil.getString(company, "city"));
        txvVatNo.setText(JSONUtil.getString(company, "tva_intracom_number"));

        txvPhone.setText(DataUtil.formatPhone(JSONUtil.getString(company, "phone")));

        // The logo is fetched only when logo_url is non-empty; otherwise imvLogo keeps the image
        // the layout gives it.
        String logoName = JSONUtil.getString(company, "logo_url");
        if (!StringUtil.isNullOrEmpty(logoName)) {
            // Configuration turns the stored logo name into a full page URL before Picasso loads
            // it.
            String providerLogoURL = Configuration.getInstance(context).getPageUrl(logoName, true);
            // R.mipmap.logo is shown until the download finishes.
            Picasso.with(context).load(providerLogoURL).placeholder(R.mipmap.logo).into(imvLogo);
        }
    }
}
