/*
 * Binds the profile fragment's view fields to the views with matching ids under a root view, and
 * clears them again. The constructor looks up each id with findRequiredViewAsType, which fails
 * when a view is missing or has another type. unbind can run only once: it forgets the fragment,
 * then nulls the same ten fields.
 */
package com.bb.vtc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bb.vtc.R;

public class ProfileClientBeneficiaryFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value means the bindings were already
   * cleared.
   */
  private ProfileClientBeneficiaryFragment target;

  @UiThread
  public ProfileClientBeneficiaryFragment_ViewBinding(ProfileClientBeneficiaryFragment target,
      View source) {
    this.target = target;

    // The quoted field name is used only in the error reported when the id is missing or of the
    // wrong type.
    target.imvCountry = Utils.findRequiredViewAsType(source, R.id.imv_country, "field 'imvCountry'", ImageView.class);
    target.txvName = Utils.findRequiredViewAsType(source, R.id.txv_name, "field 'txvName'", TextView.class);
    target.txvEmail = Utils.findRequiredViewAsType(source, R.id.txv_email, "field 'txvEmail'", TextView.class);
    target.txvId = Utils.findRequiredViewAsType(source, R.id.txv_id, "field 'txvId'", TextView.class);
    target.txvPhone = Utils.findRequiredViewAsType(source, R.id.txv_phone, "field 'txvPhone'", TextView.class);
    target.txvAddress = Utils.findRequiredViewAsType(source, R.id.txv_address, "field 'txvAddress'", TextView.class);
    target.txvCity = Utils.findRequiredViewAsType(source, R.id.txv_city, "field 'txvCity'", TextView.class);
    target.txvPostalCode = Utils.findRequiredViewAsType(source, R.id.txv_postal_code, "field 'txvPostalCode'", TextView.class);
    target.txvCountry = Utils.findRequiredViewAsType(source, R.id.txv_country, "field 'txvCountry'", TextView.class);
    target.txvManagerName = Utils.findRequiredViewAsType(source, R.id.txv_manager_name, "field 'txvManagerName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileClientBeneficiaryFragment target = this.target;
    // A second unbind call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding no longer keeps the
    // fragment.
    this.target = null;

    target.imvCountry = null;
    target.txvName = null;
    target.txvEmail = null;
    target.txvId = null;
    target.txvPhone = null;
    target.txvAddress = null;
    target.txvCity = null;
    target.txvPostalCode = null;
    target.txvCountry = null;
    target.txvManagerName = null;
  }
}
