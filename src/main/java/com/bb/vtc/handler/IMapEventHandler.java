/*
 * Callbacks for map clicks, moves and zooms; the end of a move reports the map centre.
 */
package com.bb.vtc.handler;

import com.google.android.gms.maps.model.LatLng;

public interface IMapEventHandler {

	void onMapClick();

	void onMapStartMove();

	void onMapEndMove(LatLng center);

	void onMapStartZoom();

}
