/*
 * Geographic helpers for LatLng values: a validity and "unset" check, exact equality, the distance
 * between two points through Android's Location, and the initial compass bearing from one point to
 * another.
 */
package com.bb.corelib.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtil {

    /**
     * The coordinate (0, 0) is treated as no location, so a real point at that spot also counts as
     * null.
     */
    public static boolean isNull(LatLng location) {
        return location == null || (location.latitude == 0 && location.longitude == 0);
    }

    /**
     * Both arguments must be non-null. Coordinates are compared exactly, so points that differ
     * only by rounding are unequal.
     */
    public static boolean isEqual(LatLng loc1, LatLng loc2) {
        return loc1.latitude == loc2.latitude && loc1.longitude == loc2.longitude;
    }

    public static boolean isValid(LatLng location) {
        // Bounds are inclusive, so 90 and -180 are accepted.
        return !(location == null || location.latitude < -90 || location.latitude > 90
                || location.longitude < -180 || location.longitude > 180);
    }

    public static float distanceBetweenLocations(LatLng startPoint, LatLng endPoint) {
        float[] results = new float[1];
        Location.distanceBetween(startPoint.latitude, startPoint.longitude,
                endPoint.latitude, endPoint.longitude, results);
        // The distance is in meters, read from the first slot that distanceBetween fills.
        return (results != null && results.length > 0) ? results[0] : 0;
    }

    public static double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {
        double PI = 3.14159;
        if (latLng1 == null || latLng2 == null) {
            return 0;
        }

        // Degrees are converted to radians with the five-digit constant above.
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = long2 - long1;

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        // atan2 gives the angle in (-π, π]. For example, going due east from (0, 0) to (0, 1)
        // gives y > 0 and x = 0, which is about 90°.
        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        // Shifts negative angles into 0–360, so due west (-90°) becomes 270°.
        brng = (brng + 360) % 360;

        return brng;
    }
}
