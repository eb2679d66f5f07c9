/*
 * Registration completion screen that adds an ID card picture to the base form. Each photo or ID
 * card control records in pickType which target the next picked image is for, then calls
 * pickImage; when the base class hands the bitmap to saveImage, the switch on pickType scales it,
 * shows it and stores it as Base64 in user. displayData reloads a stored ID card image from user
 * so it shows again when the screen is rebuilt.
 */
package com.bb.vtc.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.bb.corelib.util.ImageUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;

public class RegisterClientCompleteFragment extends BaseRegisterClientCompleteFragment {

    /**
     * Distinct values tell saveImage which target an image is for; pickType starts at 0, which
     * matches neither, so an image delivered before any tap is ignored.
     */
    protected static final int PICK_PHOTO = 1, PICK_ID_CARD = 2;

    protected ImageView imvIdCard;
    protected int pickType;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_register_client_complete;
    }

    @Override
    protected void initControls() {
        // lay_photo is optional. Its handler sets pickType so the pick goes to the photo.
        View layPhoto = view.findViewById(R.id.lay_photo);
        if (layPhoto != null) {
            layPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickType = PICK_PHOTO;
                    pickImage();
                }
            });
        }
        // The photo view and its camera icon both target the photo, just like the optional
        // lay_photo area.
        imvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickType = PICK_PHOTO;
                pickImage();
            }
        });
        ImageView imvCameraPhoto = view.findViewById(R.id.imv_camera_photo);
        imvCameraPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickType = PICK_PHOTO;
                pickImage();
            }
        });

        // The ID card view and its camera icon both set PICK_ID_CARD, so the next image fills the
        // card rather than the photo.
        imvIdCard = view.findViewById(R.id.imv_id_card);
        imvIdCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickType = PICK_ID_CARD;
                pickImage();
            }
        });
        ImageView imvCameraIdCard = view.findViewById(R.id.imv_camera_id_card);
        imvCameraIdCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickType = PICK_ID_CARD;
                pickImage();
            }
        });
    }

    @Override
    protected void saveImage(Bitmap bitmap) {
        Bitmap scaledBitmap;
        String binaryImage;

        switch (pickType) {
            case PICK_PHOTO:
                if (imvPhoto != null) {
                    // Both branches scale by the same 0.2f factor before display and encoding, so
                    // the Base64 stored in user is of the scaled bitmap.
                    scaledBitmap = ImageUtil.resizeImage(bitmap, 0.2f);
                    imvPhoto.setImageBitmap(scaledBitmap);
                    binaryImage = ImageUtil.toBase64(scaledBitmap);
                    JSONUtil.put(user, "binary_photo", binaryImage);
                }
                break;
            case PICK_ID_CARD:
                if (imvIdCard != null) {
                    scaledBitmap = ImageUtil.resizeImage(bitmap, 0.2f);
                    imvIdCard.setImageBitmap(scaledBitmap);
                    binaryImage = ImageUtil.toBase64(scaledBitmap);
                    // binary_id_card_recto is the key that displayData reads back to restore the
                    // card image.
                    JSONUtil.put(user, "binary_id_card_recto", binaryImage);
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        displayData();
    }

    @Override
    protected void displayData() {
        super.displayData();
        String binaryData = JSONUtil.getString(user, "binary_id_card_recto");
        // A missing or empty value means no card has been chosen yet, which leaves the layout's
        // default image.
        if (!StringUtil.isNullOrEmpty(binaryData)) {
            Bitmap bitmap = ImageUtil.fromBase64(binaryData);
            imvIdCard.setImageBitmap(bitmap);
        }
    }

    @Override
    protected boolean isValidData() {
        return super.isValidData();
    }

    @Override
    public void updateToolbar() {
        // The soft keyboard is hidden before the toolbar is restyled with a white background and,
        // where present, the logo is made visible.
        hideSoftKeyboard();

        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            ImageView imvLogo = toolbar.findViewById(R.id.toolbar_logo);
            if (imvLogo != null)
                imvLogo.setVisibility(View.VISIBLE);
        }
    }
}
