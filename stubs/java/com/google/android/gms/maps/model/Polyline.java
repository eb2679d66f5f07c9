// Stand-in for the Google Maps SDK's Polyline: a line on a GoogleMap, holding its points and
// style (nothing is drawn); remove() takes it off its map's polyline list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> mapPolylines;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean geodesic;

    /** Made by GoogleMap.addPolyline, which has put it in mapPolylines. */
    public Polyline(List<Polyline> mapPolylines, PolylineOptions options) {
        this.mapPolylines = mapPolylines;
        this.points = new ArrayList<LatLng>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.geodesic = options.geodesic;
    }

    public void remove() {
        mapPolylines.remove(this);
    }
}
