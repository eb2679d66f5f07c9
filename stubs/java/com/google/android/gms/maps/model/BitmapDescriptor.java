// Stand-in for the Google Maps SDK's BitmapDescriptor: the image of a marker, from a resource
// or a bitmap (nothing is drawn by this stand-in).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
