/*
 * Callbacks through which GoogleMapService reports each request's outcome: on success the error
 * argument is null, and on failure the result arguments are null.
 */
package com.bb.corelib.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONObject;

public interface IGoogleMapServiceHandler {
    void handleSearchAddress(List<JSONObject> result, Error error);

    void handleGetAddress(String result, Error error);

    void handleGetPolyline(List<LatLng> routePoints, JSONObject distance,
                           JSONObject duration, Error error);

    void handleSearchPlace(JSONObject object, Error error);
}
