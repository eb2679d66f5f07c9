package com.bb.corelib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Scales both sides by the same factor: 0.2f turns 1000x800 into 200x160.
     */
    public static Bitmap resizeImage(Bitmap image, float scale) {
        int width = Math.round(scale * image.getWidth());
        int height = Math.round(scale * image.getHeight());
        return resizeImage(image, width, height);
    }

    /**
     * Scales to exactly this size, with filtering; the aspect ratio is not kept.
     */
    public static Bitmap resizeImage(Bitmap image, int width, int height) {
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * The bitmap as JPEG, in Base64 on one line (no line breaks), ready to go in a JSON field.
     */
    public static String toBase64(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes what toBase64 wrote. Returns null when the bytes are no image.
     */
    public static Bitmap fromBase64(String data) {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Turns the bitmap decoded from the file at path upright, by the EXIF orientation of that
     * file. The bitmap is returned unchanged when the file has no rotation or its EXIF data
     * cannot be read.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        int orientation;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }

        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
