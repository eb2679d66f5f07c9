/*
 * Shows the logged-in client's profile and opens ProfileClientEditFragment to edit it. Each
 * displayData call reloads the profile from storage, so changes saved by the edit screen appear on
 * the next display.
 */
package com.bb.vtc.fragment;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.DataUtil;
import com.squareup.picasso.Picasso;

public class ProfileClientFragment extends ProfileFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_profile_client;
    }


    /**
     * Binds the view fields inherited from ProfileFragment; displayData writes to them and needs
     * them set first.
     */
    @Override
    protected void loadControls() {
        txvEmail = view.findViewById(R.id.txv_email);
        txvName = view.findViewById(R.id.txv_name);
        txvMobile = view.findViewById(R.id.txv_mobile);
        viewProfile = view.findViewById(R.id.lay_profile);
        imvPhoto = view.findViewById(R.id.imv_photo);
        viewChangePassword = view.findViewById(R.id.lay_change_password);
        btnLogout = view.findViewById(R.id.btn_signout);
    }

    /**
     * Removes the icon from the shared toolbar button, which the edit screen sets to a close icon
     * in its onStart.
     */
    @Override
    public void updateToolbar() {
        ImageButton rightButton = activity.findViewById(R.id.btn_toolbar_right);

        if (rightButton != null) {
            rightButton.setImageDrawable(null);
        }
    }

    /**
     * Setting this fragment as target, with request code 3, is what makes the edit screen install
     * its close button; the profile loaded by displayData is passed so the editor starts from it.
     */
    @Override
    protected void viewProfile() {
        ProfileClientEditFragment profileClientEditFragment = new ProfileClientEditFragment();
        profileClientEditFragment.setTargetFragment(this, 3);
        profileClientEditFragment.setProfile(this.profile);

        addFragmentOnDialog(profileClientEditFragment);
    }

    @Override
    protected void displayData() {
        BundleService bundleService = new BundleService(getContext());
        profile = bundleService.loadUserProfile();
        String firstName = JSONUtil.getString(profile, "first_name");
        String lastName = JSONUtil.getString(profile, "last_name");
        String email = JSONUtil.getString(profile, "email");
        String mobile = JSONUtil.getString(profile, "mobile");

        txvName.setText(DataUtil.formatName(firstName, lastName));
        txvEmail.setText(email);
        // The stored mobile has no plus sign because the edit screen strips it, so one is prefixed
        // here: 33612345678 shows as +33612345678.
        txvMobile.setText("+" + mobile);

        String photoUrl = JSONUtil.getString(profile, "photo_url");
        photoUrl = Configuration.getInstance(context).getPageUrl(photoUrl, false);

        Picasso.with(context).load(photoUrl).placeholder(R.mipmap.user).into(imvPhoto);
    }

}
