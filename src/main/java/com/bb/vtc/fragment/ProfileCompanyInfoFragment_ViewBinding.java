/*
 * ButterKnife binding for ProfileCompanyInfoFragment. The constructor looks up each required view
 * in the inflated source view by id and assigns it to the matching fragment field. unbind sets
 * every one of those fields back to null. The constructor must run on the UI thread, and unbind
 * may be called only once per binding.
 */
package com.bb.vtc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bb.vtc.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileCompanyInfoFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are live; unbind sets it to null to mark them cleared.
   */
  private ProfileCompanyInfoFragment target;

  @UiThread
  public ProfileCompanyInfoFragment_ViewBinding(ProfileCompanyInfoFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type; the quoted
    // field name goes into that error message.
    target.imvLogo = Utils.findRequiredViewAsType(source, R.id.imv_logo, "field 'imvLogo'", CircleImageView.class);
    target.layPhoto = Utils.findRequiredViewAsType(source, R.id.lay_photo, "field 'layPhoto'", RelativeLayout.class);
    target.txvCompanyName = Utils.findRequiredViewAsType(source, R.id.txv_company_name, "field 'txvCompanyName'", TextView.class);
    target.txvCompanyAddress = Utils.findRequiredViewAsType(source, R.id.txv_company_address, "field 'txvCompanyAddress'", TextView.class);
    target.txvEmail = Utils.findRequiredViewAsType(source, R.id.txv_email, "field 'txvEmail'", TextView.class);
    target.txvMobile = Utils.findRequiredViewAsType(source, R.id.txv_mobile, "field 'txvMobile'", TextView.class);
    target.txvPhone = Utils.findRequiredViewAsType(source, R.id.txv_phone, "field 'txvPhone'", TextView.class);
    target.txvUserType = Utils.findRequiredViewAsType(source, R.id.txv_user_type, "field 'txvUserType'", TextView.class);
    target.txvVatNo = Utils.findRequiredViewAsType(source, R.id.txv_vat_no, "field 'txvVatNo'", TextView.class);
    target.txvCity = Utils.findRequiredViewAsType(source, R.id.txv_city, "field 'txvCity'", TextView.class);
    target.txvIban = Utils.findRequiredViewAsType(source, R.id.txv_iban, "field 'txvIban'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileCompanyInfoFragment target = this.target;
    // A second unbind call fails here rather than silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer holds the
    // fragment.
    this.target = null;

    // Nulling each field stops the fragment from keeping views of a destroyed layout.
    target.imvLogo = null;
    target.layPhoto = null;
    target.txvCompanyName = null;
    target.txvCompanyAddress = null;
    target.txvEmail = null;
    target.txvMobile = null;
    target.txvPhone = null;
    target.txvUserType = null;
    target.txvVatNo = null;
    target.txvCity = null;
    target.txvIban = null;
  }
}
