// Stand-in for the Google Maps SDK's CameraPosition: where the camera points (the app reads
// only the target).
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
