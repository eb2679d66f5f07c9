/*
 * Base class for screens that let the user pick one image from the device. A subclass calls
 * pickImage, which starts a single-selection picker activity with request code 100.
 * onActivityResult takes the first returned image, decodes it from its file path, passes it
 * through ImageUtil.rotateBitmap and hands the bitmap to the subclass's saveImage.
 */
package com.bb.vtc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.util.CollectionUtil;
import com.bb.corelib.util.ImageUtil;
import com.esafirm.imagepicker.features.ImagePicker;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public abstract class ImagePickerFragment extends BaseFragment {
    protected ArrayList<Image> images = new ArrayList<>();
    int REQUEST_CODE_PICKER = 100;

    protected void pickImage() {
        ImagePicker.create(this)
                .returnAfterFirst(true) // return the result immediately after picking
                .folderMode(true) // set folder mode
                .folderTitle("Thư mục ảnh") // folder selection title
                .imageTitle("Chọn ảnh") // image selection title
                .single()
                .start(REQUEST_CODE_PICKER); // start image picker activity with request code
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, a cancelled result or a missing intent are ignored,
        // so saveImage is called only after a successful pick from this picker.
        if (requestCode == REQUEST_CODE_PICKER && resultCode == Activity.RESULT_OK && data != null) {
            // This local list shadows the images field of the same name, so the field is not
            // updated by a pick.
            ArrayList<com.esafirm.imagepicker.model.Image> images = (ArrayList) ImagePicker.getImages(data);

            if (!CollectionUtil.isNullOrEmpty(images)) {
                com.esafirm.imagepicker.model.Image selectedImage = images.get(0);
                String path = selectedImage.getPath();

                // BitmapFactory.decodeFile returns null when the file cannot be decoded, and that
                // null is passed on to rotateBitmap and then saveImage.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                bitmap = ImageUtil.rotateBitmap(path, bitmap);

                saveImage(bitmap);
            }
        }
    }

    protected abstract void saveImage(Bitmap bitmap);
}
