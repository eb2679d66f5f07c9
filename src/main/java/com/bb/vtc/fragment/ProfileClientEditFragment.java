/*
 * Edits the logged-in client's profile on top of the registration form it extends. It fills the
 * inherited name, mobile and photo fields from a profile JSON object, lets the user pick a new
 * photo or ID-card image, validates the form and sends the changed profile to the server. One
 * JSONObject is shared by every step: displayData fills it from storage if none was set, saveImage
 * writes Base64 images into it, and registerClient writes the edited text fields into it before
 * uploading. After a successful update the returned profile is stored and profile observers are
 * notified.
 */
package com.bb.vtc.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.ImageUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.observer.ProfileObservable;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class ProfileClientEditFragment extends RegisterClientCompleteFragment {
    /**
     * Shows the email from the profile; no step here writes it back into the profile.
     */
    TextView txvEmail;
    /**
     * Profile being edited. It is set by setProfile before display or loaded from storage in
     * displayData, then changed in place by saveImage and registerClient.
     */
    JSONObject profile;

    public ProfileClientEditFragment() {
    }

    public void setProfile(JSONObject profile) {
        this.profile = profile;
    }


    /**
     * The close button is only installed when a target fragment was set, as
     * ProfileClientFragment.viewProfile does; clicking it calls dismiss(false).
     */
    @Override
    public void onStart() {
        super.onStart();
        com.bb.corelib.fragment.v4.BaseFragment lastFragment = (com.bb.corelib.fragment.v4.BaseFragment) getTargetFragment();
        if (lastFragment != null) {
            ImageButton rightButton = activity.findViewById(R.id.btn_toolbar_right);

            if (rightButton != null) {
                rightButton.setImageResource(R.mipmap.close_black);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss(false);
                    }
                });
            }
        }

    }



    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_profile_client_edit;
    }

    @Override
    protected void initControls() {
        super.initControls();
        txvEmail = view.findViewById(R.id.txv_email);

    }

    /**
     * A profile handed in through setProfile is kept; only a null one falls back to the stored
     * user profile, so later edits go into whichever object is used here.
     */
    @Override
    protected void displayData() {
        if (this.profile == null) {
            BundleService bundleService = new BundleService(context);
            this.profile = bundleService.loadUserProfile();
        }

        txvEmail.setText(JSONUtil.getString(profile, "email"));
        edtFirstName.setText(JSONUtil.getString(profile, "first_name"));
        edtLastName.setText(JSONUtil.getString(profile, "last_name"));

        // The photo URL is resolved through Configuration.getPageUrl with true, the ID-card URL
        // below with false; when a URL is empty no image load starts and the view keeps its
        // current content.
        String photoUrl = JSONUtil.getString(profile, "photo_url");
        if (!StringUtil.isNullOrEmpty(photoUrl)) {
            photoUrl = Configuration.getInstance(context).getPageUrl(photoUrl, true);
            Picasso.with(context).load(photoUrl).placeholder(R.mipmap.user).into(imvPhoto);
        }

        // The ID-card picture comes from profile.docs, under the recto ID-card type key, using
        // that entry's file_url.
        JSONObject docs = JSONUtil.getJSONObject(profile, "docs");
        JSONObject idCard = JSONUtil.getJSONObject(docs, Constant.DOC_TYPE_PHOTO_IC_RECTO);
        String fileUrl = JSONUtil.getString(idCard, "file_url");
        if (!StringUtil.isNullOrEmpty(fileUrl)) {
            fileUrl = Configuration.getInstance(context).getPageUrl(fileUrl, false);
            Picasso.with(context).load(fileUrl).placeholder(R.mipmap.empty_image).into(imvIdCard);
        }

        String mobile = JSONUtil.getString(profile, "mobile");

        DataUtil.displayPhoneNumber(mobile, edtMobile, ccpMobile);
    }

    /**
     * Checks the last name first, then the first name, then the phone, and shows one alert for the
     * first failure only; the phone is checked as the selected country code joined to the typed
     * number.
     */
    @Override
    protected boolean isValidData() {
        boolean result = false;
        if (StringUtil.isNullOrEmpty(edtLastName.getText().toString())) {
            showAlert(context.getString(R.string.empty_last_name));
        } else if (StringUtil.isNullOrEmpty(edtFirstName.getText().toString())) {
            showAlert(context.getString(R.string.empty_first_name));
        } else {
            String regionCode = ccpMobile.getSelectedCountryCode();
            String phoneNumberStr = edtMobile.getText().toString();
            if (!DataUtil.isValidPhoneNumber(regionCode + phoneNumberStr)) {
                showAlert(context.getString(R.string.invalid_phone_number));
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Both branches shrink the picked bitmap by the 0.2 factor before showing it and
     * Base64-encoding it, so the upload carries the reduced image. The result lands in profile
     * under binary_photo or binary_id_card_recto and is sent on the next registerClient call.
     * Other pick types are ignored.
     */
    @Override
    protected void saveImage(Bitmap bitmap) {
        Bitmap convertedBitmap;
        String binaryImage;
        switch (pickType) {
            case PICK_PHOTO: // photo
                if (imvPhoto != null) {
                    convertedBitmap = ImageUtil.resizeImage(bitmap, 0.2f);
                    imvPhoto.setImageBitmap(convertedBitmap);

                    binaryImage = ImageUtil.toBase64(convertedBitmap);
                    JSONUtil.put(profile, "binary_photo", binaryImage);
                }
                break;
            case PICK_ID_CARD: // ID card
                if (imvIdCard != null) {
                    convertedBitmap = ImageUtil.resizeImage(bitmap, 0.2f);
                    imvIdCard.setImageBitmap(convertedBitmap);

                    binaryImage = ImageUtil.toBase64(convertedBitmap);
                    JSONUtil.put(profile, "binary_id_card_recto", binaryImage);
                }
                break;
        }

    }

    /**
     * saveData runs before validation, and the profile is changed and uploaded only when
     * isValidData passes.
     */
    @Override
    protected void registerClient() {
        saveData();

        if (isValidData()) {
            String countryCode = ccpMobile.getSelectedCountryCode();
            // The plus sign is stripped so the stored mobile is digits only: a selected code of
            // +33 with typed 612345678 gives 33612345678, which ProfileClientFragment shows with
            // the plus added back.
            countryCode = countryCode.replace("+", "");
            String phoneNumber = countryCode + edtMobile.getText().toString();

            JSONUtil.put(profile, "first_name", edtFirstName.getText().toString());
            JSONUtil.put(profile, "last_name", edtLastName.getText().toString());
            JSONUtil.put(profile, "mobile", phoneNumber);

            NetworkService networkService = new NetworkService(getContext());
            showWaitingDialog(getString(R.string.processing_request));
            networkService.updateProfile(profile, new IServiceResultHandler() {
                // The result text is shown as an alert whether or not the call succeeded. On
                // success, the object under the response data's profile key replaces the stored
                // user profile, and ProfileObservable tells listeners to refresh.
                @Override
                public void onReceiveResult(ServiceResult serviceResult) {
                    hideWaitingDialog();
                    showAlert(serviceResult.toString());
                    if (serviceResult.containsNoError()) {
                        JSONObject json = (JSONObject) serviceResult.getData();
                        json = JSONUtil.getJSONObject(json, "profile");

                        BundleService bundleService = new BundleService(context);
                        bundleService.saveUserProfile(json);
                        ProfileObservable.getInstance().updateProfile();
                    }
                }
            });
        }
    }

}
