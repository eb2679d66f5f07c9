/*
 * ButterKnife binding for ProfileCompanyManagerFragment. The constructor finds the photo, photo
 * layout, three text views and the country image by id in the source view and stores them in the
 * fragment's fields. unbind nulls those fields and can succeed only once.
 */
package com.bb.vtc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bb.vtc.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileCompanyManagerFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that marks the bindings as cleared.
   */
  private ProfileCompanyManagerFragment target;

  @UiThread
  public ProfileCompanyManagerFragment_ViewBinding(ProfileCompanyManagerFragment target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is missing or has the wrong type; the quoted field name appears
    // in the error.
    target.imvPhoto = Utils.findRequiredViewAsType(source, R.id.imv_photo, "field 'imvPhoto'", CircleImageView.class);
    target.layPhoto = Utils.findRequiredViewAsType(source, R.id.lay_photo, "field 'layPhoto'", RelativeLayout.class);
    target.txvManagerName = Utils.findRequiredViewAsType(source, R.id.txv_manager_name, "field 'txvManagerName'", TextView.class);
    target.txvAddress = Utils.findRequiredViewAsType(source, R.id.txv_address, "field 'txvAddress'", TextView.class);
    target.txvBirthDate = Utils.findRequiredViewAsType(source, R.id.txv_birth_date, "field 'txvBirthDate'", TextView.class);
    target.imvCountry = Utils.findRequiredViewAsType(source, R.id.imv_country, "field 'imvCountry'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileCompanyManagerFragment target = this.target;
    // Calling unbind twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the views of the destroyed layout.
    target.imvPhoto = null;
    target.layPhoto = null;
    target.txvManagerName = null;
    target.txvAddress = null;
    target.txvBirthDate = null;
    target.imvCountry = null;
  }
}
