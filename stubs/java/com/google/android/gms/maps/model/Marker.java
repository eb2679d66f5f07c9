// Stand-in for the Google Maps SDK's Marker: a marker on a GoogleMap, holding its state (nothing
// is drawn); remove() takes it off its map's marker list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mapMarkers;
    private final BitmapDescriptor icon;
    private LatLng position;
    private float rotation;
    private boolean visible = true;

    /** Made by GoogleMap.addMarker, which has put it in mapMarkers. */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        this.icon = options.icon;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
