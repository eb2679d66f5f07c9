/*
 * Shows which of eight company documents are on file, as a count of 0 or 1 each, plus a
 * display-formatted date for five of them. Views are bound with ButterKnife in onCreateView and
 * released in onDestroyView. displayData runs once, in onActivityCreated, after binding. The
 * company JSON comes from setProfile or, when none or an empty one was given, from the logged-in
 * user's company object.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;

import org.json.JSONObject;

public class ProfileCompanyDocFragment extends BaseFragment {

    /**
     * Returned by ButterKnife.bind and used to clear the bound views in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.txv_kbis_doc_count) TextView txvKbisDocCount;
    @BindView(R.id.txv_rib_doc_count) TextView txvRibDocCount;
    @BindView(R.id.txv_criminal_record_count) TextView txvCriminalRecordCount;
    @BindView(R.id.txv_driving_license_doc_count) TextView txvDrivingLicenseDocCount;
    @BindView(R.id.txv_driving_license_date) TextView txvDrivingLicenseDate;
    @BindView(R.id.txv_vtc_card_count) TextView txvVtcCardCount;
    @BindView(R.id.txv_vtc_card_date) TextView txvVtcCardDate;
    @BindView(R.id.txv_identity_card_count) TextView txvIdentityCardCount;
    @BindView(R.id.txv_identity_card_date) TextView txvIdentityCardDate;
    @BindView(R.id.txv_professional_liability_insurance_count) TextView txvProfessionalLiabilityInsuranceCount;
    @BindView(R.id.txv_professional_liability_insurance_date) TextView txvProfessionalLiabilityInsuranceDate;
    @BindView(R.id.txv_vtc_register_inscription_certificate_count) TextView txvVtcRegisterInscriptionCertificateCount;
    @BindView(R.id.txv_vtc_register_inscription_certificate_date) TextView txvVtcRegisterInscriptionCertificateDate;

    /**
     * Company JSON holding a docs object; set before the fragment is shown, or loaded in
     * displayData.
     */
    private JSONObject profile;

    public void setProfile(JSONObject profile) {
        this.profile = profile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile_company_doc, container, false);

        unbinder = ButterKnife.bind(this, view); // Установка BindView
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        displayData();
    }


    protected void loadControls() {

    }

    protected void displayData() {
        if (this.profile == null || this.profile.length() == 0) { // Если компания не передана в параметрах
            BundleService bundleService = new BundleService(getContext());
            this.profile = JSONUtil.getJSONObject(bundleService.loadLoggedInUser(), "company");
        }

        // Each document is looked up in docs by its type key. Its count is 1 when that entry is a
        // non-empty object and 0 otherwise, so only presence is reported, not the number of files.
        JSONObject docs = JSONUtil.getJSONObject(this.profile, "docs");

        JSONObject kbis = JSONUtil.getJSONObject(docs, Constant.DOC_TYPE_KBIS);
        txvKbisDocCount.setText(JSONUtil.isEmpty(kbis) ? "0" : "1");

        JSONObject rib = JSONUtil.getJSONObject(docs, Constant.DOC_TYPE_RIB);
        txvRibDocCount.setText(JSONUtil.isEmpty(rib) ? "0" : "1");

        JSONObject criminalRecord = JSONUtil.getJSONObject(docs, Constant.DOC_TYPE_CRIMINAL_REPORT); // Casier judiciaire
        txvCriminalRecordCount.setText(JSONUtil.isEmpty(criminalRecord) ? "0" : "1");

        JSONObject drivingLicense = JSONUtil.getJSONObject(docs, Constant.DOC_TYPE_DRIVING_LICENSE_RECTO);
        txvDrivingLicenseDocCount.setText(JSONUtil.isEmpty(drivingLicense) ? "0" : "1");
        // Dates are read from the same entry's date field even when the count is 0, and converted
        // with the context into the app's display format.
        txvDrivingLicenseDate.setText(DataUtil.convertBackendDateToAppDate(JSONUtil.getString(drivingLicense, "date"), context));

        JSONObject vtcCard = JSONUtil.getJSONObject(docs, Constant.DOC_TYPE_VTC_CARD_RECTO);
        txvVtcCardCount.setText(JSONUtil.isEmpty(vtcCard) ? "0" : "1");
        txvVtcCardDate.setText(DataUtil.convertBackendDateToAppDate(JSONUtil.getString(vtcCard, "date"), context));

        JSONObject identityCard = JSONUtil.getJSONObject(docs, Constant.DOC_TYPE_PHOTO_IC_RECTO);
        txvIdentityCardCount.setText(JSONUtil.isEmpty(identityCard) ? "0" : "1");
        txvIdentityCardDate.setText(DataUtil.convertBackendDateToAppDate(JSONUtil.getString(identityCard, "date"), context));

        JSONObject rcp = JSONUtil.getJSONObject(docs, Constant.DOC_TYPE_RCP); // Responsabilité civile professionelle
        txvProfessionalLiabilityInsuranceCount.setText(JSONUtil.isEmpty(rcp) ? "0" : "1");
        txvProfessionalLiabilityInsuranceDate.setText(DataUtil.convertBackendDateToAppDate(JSONUtil.getString(rcp, "date"), context));

        JSONObject vtcRegisterCert = JSONUtil.getJSONObject(docs, Constant.DOC_TYPE_VTC_REGISTER_CERT); // Attestation d'inscription au registre VTC
        txvVtcRegisterInscriptionCertificateCount.setText(JSONUtil.isEmpty(vtcRegisterCert) ? "0" : "1");
        txvVtcRegisterInscriptionCertificateDate.setText(DataUtil.convertBackendDateToAppDate(JSONUtil.getString(vtcRegisterCert, "date"), context));
    }

    /**
     * Leaves the toolbar unchanged for this tab.
     */
    @Override
    public void updateToolbar() {
    }

    /**
     * Unbinding after super sets the bound TextViews to null, so this fragment no longer holds the
     * destroyed view hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind(); // Unbind ButterKnife
    }
}
