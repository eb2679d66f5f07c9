/*
 * Connects ProfileCompanyDocFragment's annotated TextView fields to views in its layout, and
 * disconnects them again. The constructor, reached through ButterKnife.bind, looks up each field's
 * id in the given root view and assigns the view with a type check. unbind, called from the
 * fragment's onDestroyView, sets the same fields to null and drops the reference to the fragment.
 * Both lists must stay in step with the @BindView fields of the fragment.
 */
package com.bb.vtc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bb.vtc.R;

public class ProfileCompanyDocFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; null afterwards marks the bindings as cleared.
   */
  private ProfileCompanyDocFragment target;

  @UiThread
  public ProfileCompanyDocFragment_ViewBinding(ProfileCompanyDocFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field from the description string, if the id is
    // absent from source or the view is not a TextView. A layout missing any of these ids
    // therefore fails at bind time, not later on first use.
    target.txvKbisDocCount = Utils.findRequiredViewAsType(source, R.id.txv_kbis_doc_count, "field 'txvKbisDocCount'", TextView.class);
    target.txvRibDocCount = Utils.findRequiredViewAsType(source, R.id.txv_rib_doc_count, "field 'txvRibDocCount'", TextView.class);
    target.txvCriminalRecordCount = Utils.findRequiredViewAsType(source, R.id.txv_criminal_record_count, "field 'txvCriminalRecordCount'", TextView.class);
    target.txvDrivingLicenseDocCount = Utils.findRequiredViewAsType(source, R.id.txv_driving_license_doc_count, "field 'txvDrivingLicenseDocCount'", TextView.class);
    target.txvDrivingLicenseDate = Utils.findRequiredViewAsType(source, R.id.txv_driving_license_date, "field 'txvDrivingLicenseDate'", TextView.class);
    target.txvVtcCardCount = Utils.findRequiredViewAsType(source, R.id.txv_vtc_card_count, "field 'txvVtcCardCount'", TextView.class);
    target.txvVtcCardDate = Utils.findRequiredViewAsType(source, R.id.txv_vtc_card_date, "field 'txvVtcCardDate'", TextView.class);
    target.txvIdentityCardCount = Utils.findRequiredViewAsType(source, R.id.txv_identity_card_count, "field 'txvIdentityCardCount'", TextView.class);
    target.txvIdentityCardDate = Utils.findRequiredViewAsType(source, R.id.txv_identity_card_date, "field 'txvIdentityCardDate'", TextView.class);
    target.txvProfessionalLiabilityInsuranceCount = Utils.findRequiredViewAsType(source, R.id.txv_professional_liability_insurance_count, "field 'txvProfessionalLiabilityInsuranceCount'", TextView.class);
    target.txvProfessionalLiabilityInsuranceDate = Utils.findRequiredViewAsType(source, R.id.txv_professional_liability_insurance_date, "field 'txvProfessionalLiabilityInsuranceDate'", TextView.class);
    target.txvVtcRegisterInscriptionCertificateCount = Utils.findRequiredViewAsType(source, R.id.txv_vtc_register_inscription_certificate_count, "field 'txvVtcRegisterInscriptionCertificateCount'", TextView.class);
    target.txvVtcRegisterInscriptionCertificateDate = Utils.findRequiredViewAsType(source, R.id.txv_vtc_register_inscription_certificate_date, "field 'txvVtcRegisterInscriptionCertificateDate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileCompanyDocFragment target = this.target;
    // A second call finds target null and throws, so unbind works once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txvKbisDocCount = null;
    target.txvRibDocCount = null;
    target.txvCriminalRecordCount = null;
    target.txvDrivingLicenseDocCount = null;
    target.txvDrivingLicenseDate = null;
    target.txvVtcCardCount = null;
    target.txvVtcCardDate = null;
    target.txvIdentityCardCount = null;
    target.txvIdentityCardDate = null;
    target.txvProfessionalLiabilityInsuranceCount = null;
    target.txvProfessionalLiabilityInsuranceDate = null;
    target.txvVtcRegisterInscriptionCertificateCount = null;
    target.txvVtcRegisterInscriptionCertificateDate = null;
  }
}
