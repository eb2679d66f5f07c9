// Stand-in for the esafirm image picker's ImagePicker: the members this app calls. Instead of the
// library's own gallery screen it asks the system for one image (ACTION_GET_CONTENT, image/*)
// for the fragment's result; getImages reads the picked file from the result's file: Uri. The
// folder mode and titles belong to the library's gallery screen and change nothing here.
package com.esafirm.imagepicker.features;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private final Fragment fragment;
    private boolean multiple = true;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(fragment);
    }

    public ImagePicker returnAfterFirst(boolean returnAfterFirst) {
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker folderTitle(String folderTitle) {
        return this;
    }

    public ImagePicker imageTitle(String imageTitle) {
        return this;
    }

    public ImagePicker single() {
        multiple = false;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The picked images: the result's file: Uri (other Uris have no file path to give). */
    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<Image>();
        Uri uri = data.getData();
        if (uri != null && "file".equals(uri.getScheme())) {
            images.add(new Image(uri.getPath()));
        }
        return images;
    }
}
