/*
 * Builds Google Maps web-service URLs for place autocomplete, place details, reverse geocoding and
 * directions, sends them with the inherited sendGet, and turns the JSON replies into simple
 * results for an IGoogleMapServiceHandler. Each public method follows the same path. It assembles
 * a query string from its arguments and an API key, and all but searchPlace log that URL with the
 * key masked. Its anonymous JsonHttpResponseHandler then forwards a transport failure as an Error
 * or parses the reply. Results come back only through the handler, never as return values, and
 * directions replies pass their encoded route line through decodePolyline.
 */
package com.bb.corelib.map;

import android.content.Context;
import android.location.Location;

import com.bb.corelib.R;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.LoopJNetworkService;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapService extends LoopJNetworkService {
    /**
     * Travel-mode codes read by the getPolyline switch: 1 is walking, 2 driving, 3 bicycling and 4
     * transit.
     */
    public static final int TRAVEL_MODE_WALKING = 1;
    public static final int TRAVEL_MODE_DRIVING = 2;
    public static final int TRAVEL_MODE_BYCICLING = 3;
    public static final int TRAVEL_MODE_TRANSIT = 4;

    /**
     * Each base URL ends in "?", so the first parameter is appended directly, e.g. GOOGLE_GEO_URL
     * + "latlng=...".
     */
    public static final String GOOGLE_GEO_URL =
            "https://maps.googleapis.com/maps/api/geocode/json?";

    public static final String GOOGLE_PLACES_URL =
            "https://maps.googleapis.com/maps/api/place/autocomplete/json?";
    public static final String GOOGLE_PLACE_URL =
            "https://maps.googleapis.com/maps/api/place/details/json?";

    public static final String GOOGLE_DIRECTION_URL =
            "https://maps.googleapis.com/maps/api/directions/json?";

    /**
     * API key appended as the key parameter by every request except searchPlace, which uses its
     * own key argument instead.
     */
    private String key;

    public GoogleMapService(Context context, String key) {
        super(context);
        this.key = key;
    }

    @Override
    protected void sendJSONRequest(String url, Map<String, String> headers, Map<String, String> params, boolean clearCookies,
                                   IServiceResultHandler handler) {

    }

    @Override
    protected ServiceResult handleServiceResult(ServiceResult serviceResult) {
        return null;
    }

    @Override
    protected String getRequestContentType() {
        return "application/json";
    }

    @Override
    protected ServiceResult parseServiceResult(JSONObject response) {
        return null;
    }

    @Override
    protected ServiceResult parseServiceResult(JSONObject response, int serviceId) {
        return null;
    }

    /**
     * Queries place autocomplete for one country and delivers a list of JSON objects holding only
     * description and placeId. The keyword is UTF-8 URL-encoded first, so "cafe paris" becomes
     * "cafe+paris"; if encoding throws, the raw keyword is sent as is.
     */
    public void searchAddress(String uncodedKeyWord, final String country, String languageTag, final IGoogleMapServiceHandler handler) {
        String keyword = uncodedKeyWord;
        try {
            keyword = URLEncoder.encode(uncodedKeyWord, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Language and country are appended as given, without encoding; components=country:
        // restricts predictions to that country.
        final String url = GOOGLE_PLACES_URL + "input=" + keyword + "&language=" + languageTag + "&key=" + key
                + "&components=country:" + country;

        LogUtil.d(getClass(), "Search places: " + hideKey(url));
        sendGet(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // The failure's response text, as passed to this override, becomes the Error
                // message.
                Error error = new Error(responseString);

                if (handler != null) {
                    handler.handleSearchAddress(null, error);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.d(getClass(), "Receive response: " + response.toString());

                List<JSONObject> results = new ArrayList<>();

                try {
                    // A missing "status" throws JSONException and is reported through the catch
                    // below. ZERO_RESULTS gives an empty list; any other status but OK is reported
                    // as a localized error.
                    if ("OK".equals(response.get("status")) || "ZERO_RESULTS".equals(response.get("status"))) {
                        JSONArray predictions = response.getJSONArray("predictions");

                        for (int i = 0; i < predictions.length(); ++i) {
                            JSONObject object = predictions.getJSONObject(i);
                            // Each prediction is reduced to two fields, with place_id renamed to
                            // placeId, so handlers see nothing else from the prediction.
                            String description = JSONUtil.getString(object, "description");
                            String placeId = JSONUtil.getString(object, "place_id");

                            JSONObject result = new JSONObject();
                            JSONUtil.put(result, "description", description);
                            JSONUtil.put(result, "placeId", placeId);

                            results.add(result);
                        }

                        if (handler != null) {
                            handler.handleSearchAddress(results, null);
                        }
                    } else {
                        if (handler != null) {
                            Error error = new Error(context.getString(R.string.error_search_address));

                            handler.handleSearchAddress(null, error);
                        }
                    }
                } catch (JSONException e) {
                    if (handler != null) {
                        Error error = new Error(e);

                        handler.handleSearchAddress(null, error);
                    }
                }
            }
        });
    }

    /**
     * Fetches place details and delivers name, a display address, lat and lng as strings, and the
     * postal code. The URL uses the key argument, which shadows the key field, and this request is
     * not logged.
     */
    public void searchPlace(String placeId, String key, String languageTag, final IGoogleMapServiceHandler handler) {
        final String url = GOOGLE_PLACE_URL + "placeid=" + placeId + "&key=" + key
                + "&language=" + languageTag;

        sendGet(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Error error = new Error(responseString);

                if (handler != null) {
                    handler.handleSearchPlace(null, error);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.d(getClass(), "Receive response: " + response.toString());

                try {
                    // Unlike searchAddress, ZERO_RESULTS is not accepted here; every status other
                    // than OK becomes the localized error.
                    if ("OK".equals(response.get("status"))) {
                        JSONObject result = response.getJSONObject("result");

                        // Stays empty if no address component has the postal_code type. If several
                        // do, the last one wins, because the inner break only ends the types loop
                        // and the outer loop keeps going.
                        String postalCode = "";
                        JSONArray addressComponents = result.getJSONArray("address_components");
                        for(int i = 0; i < addressComponents.length(); ++i) {
                            JSONObject addressComponent = addressComponents.getJSONObject(i);
                            JSONArray types = addressComponent.getJSONArray("types");

                            for (int j = 0; j < types.length(); ++j) {
                                String type = types.getString(j);

                                if ("postal_code".equals(type)) {
                                    postalCode = addressComponent.getString("short_name");

                                    break;
                                }
                            }
                        }

                        final JSONObject geometry = result.getJSONObject("geometry");
                        final JSONObject location = geometry.getJSONObject("location");
                        final double lat = location.getDouble("lat");
                        final double lng = location.getDouble("lng");

                        // getString throws JSONException when name or formatted_address is
                        // missing, so such a reply reaches the handler as an error rather than as
                        // a partial object.
                        final String name = result.getString("name");
                        final String address = result.getString("formatted_address");

                        JSONArray addressTypes = JSONUtil.getJSONArray(result, "types");
                        // The name is prefixed only when the place's types contain none of the
                        // listed address-like types. Types [restaurant, establishment] give "Name,
                        // formatted address"; [establishment, route], [route] or an empty array
                        // give the formatted address alone.
                        String fullAddress = address;
                        for (int i =0; i < addressTypes.length(); i ++ ) {
                            String type = addressTypes.getString(i);
                            if (type.equals("route") || type.equals("street_address")
                                    || type.equals("street_address") || type.equals("street_number")
                                    || type.equals("political") || type.equals("locality")
                                    || type.equals("sublocality") || type.equals("country")
                                    || type.equals("administrative_area_level_1") || type.equals("administrative_area_level_2")
                                    || type.equals("administrative_area_level_3") || type.equals("administrative_area_level_4")
                                    || type.equals("administrative_area_level_5")
                                    || type.equals("sublocality_level_1") || type.equals("sublocality_level_2")
                                    || type.equals("sublocality_level_3") || type.equals("sublocality_level_4")
                                    || type.equals("sublocality_level_5")) {
                                fullAddress = address;
                                break;
                            }
                            else fullAddress = name + ", " + address;

                        }

                        JSONObject obj = new JSONObject();
                        JSONUtil.put(obj, "name", name);
                        JSONUtil.put(obj, "address", fullAddress);
                        // lat and lng are stored as strings via String.valueOf, so handlers must
                        // parse them back to doubles.
                        JSONUtil.put(obj, "lat", String.valueOf(lat));
                        JSONUtil.put(obj, "lng", String.valueOf(lng));
                        JSONUtil.put(obj, "postal_code", postalCode);

                        if (handler != null) {
                            handler.handleSearchPlace(obj, null);
                        }
                    } else {
                        if (handler != null) {
                            Error error = new Error(context.getString(R.string.error_search_address));

                            handler.handleSearchPlace(null, error);
                        }
                    }
                } catch (JSONException e) {
                    if (handler != null) {
                        Error error = new Error(e);

                        handler.handleSearchPlace(null, error);
                    }
                }
            }
        });
    }

    /**
     * Reverse-geocodes a LatLng; a null location sends no request and is reported at once with the
     * localized search error.
     */
    public void getAddress(LatLng location, final IGoogleMapServiceHandler handler) {
        if (location != null) {
            getAddress(location.latitude, location.longitude, handler);
        } else {
            Error error = new Error(context.getString(R.string.error_search_address));

            handler.handleGetAddress(null, error);
        }
    }

    /**
     * Unwraps an Android Location; there is no null check here, so location must not be null.
     */
    public void getAddress(Location location, final IGoogleMapServiceHandler handler) {
        getAddress(location.getLatitude(), location.getLongitude(), handler);
    }

    /**
     * Requests reverse geocoding and delivers the first result's formatted_address. Coordinates
     * use Double's string form, so 10.5 and 106.7 give latlng=10.5,106.7.
     */
    public void getAddress(double lat, double lng,final IGoogleMapServiceHandler handler) {
        final String url = GOOGLE_GEO_URL + "latlng=" + lat + "," + lng +  "&key=" + key;

        LogUtil.d(getClass(), "Get Google address URL: " + hideKey(url));
        sendGet(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                if (handler != null) {
                    Error error = new Error(responseString);

                    handler.handleGetAddress(null, error);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                LogUtil.d(getClass(), "Receive response: " + response.toString());

                // An OK reply with an empty results array still counts as success and delivers
                // this empty string. Any other status, ZERO_RESULTS included, becomes the
                // localized error.
                String address = "";

                try {
                    if ("OK".equals(response.get("status"))) {
                        JSONArray result = response.getJSONArray("results");

                        if (result != null && result.length() > 0) {
                            JSONObject singleResult = result.getJSONObject(0);
                            address = singleResult.getString("formatted_address");
                        }

                        if (handler != null) {
                            handler.handleGetAddress(address, null);
                        }
                    } else {
                        if (handler != null) {
                            Error error = new Error(context.getString(R.string.error_search_address));

                            handler.handleGetAddress(null, error);
                        }
                    }
                } catch (JSONException e) {
                    if (handler != null) {
                        Error error = new Error(e);

                        handler.handleGetAddress(null, error);
                    }
                }
            }
        });
    }

    /**
     * Wraps the two endpoints in a list and delegates to the list form, with no departure time.
     */
    public void getPolyline(LatLng fromLoc, LatLng toLoc, int travelMode, final IGoogleMapServiceHandler handler) {
        List<LatLng> routePoints = new ArrayList<>();
        routePoints.add(fromLoc);
        routePoints.add(toLoc);

        getPolyline(routePoints, travelMode, handler);
    }

    /**
     * Requests directions through the points in order and delivers the decoded overview route plus
     * the first leg's distance and duration objects. A null list or one with fewer than two
     * entries returns without calling the handler.
     */
    public void getPolyline(final List<LatLng> routePoints, int travelMode, final IGoogleMapServiceHandler handler) {
        if (routePoints == null || routePoints.size() < 2) {
            return;
        }

        List<String> locations = new ArrayList<>();
        for (int i = 0; i < routePoints.size(); i++) {
            final LatLng location = routePoints.get(i);

            // Null points are skipped; if only one point survives, it serves as both origin and
            // destination.
            if (location != null) {
                final String locationStr = location.latitude + "," + location.longitude;
                locations.add(locationStr);
            }
        }

        // Reached only when every point was null, and the handler is not called.
        if (locations.isEmpty()) {
            return;
        }

        String startLocation = locations.get(0);
        String endLocation = locations.get(locations.size()-1);

        String mUrl = GOOGLE_DIRECTION_URL + "origin=" + startLocation + "&destination="
                + endLocation + "&sensor=true&key=" + key;

        // Middle points become pipe-separated waypoints, and optimize:false keeps the given order.
        // With points A, B, C and D the request has origin=A, destination=D and
        // waypoints=optimize:false|B|C.
        if (routePoints.size() > 2) {
            mUrl += "&waypoints=optimize:false";

            for (int j=1; j < locations.size()-1; ++j){
                mUrl += "|" + locations.get(j);
            }
        }

        // Unrecognized codes, such as 0 or 5, fall through to driving.
        switch (travelMode) {
            case TRAVEL_MODE_WALKING:
                mUrl += "&mode=walking";
                break;
            case TRAVEL_MODE_DRIVING:
                mUrl += "&mode=driving";
                break;
            case TRAVEL_MODE_TRANSIT:
                mUrl += "&mode=transit";
                break;
            case TRAVEL_MODE_BYCICLING:
                mUrl += "&mode=bicycling";
                break;
            default:
                mUrl += "&mode=driving";
        }

        LogUtil.d(getClass(), "URL = " + hideKey(mUrl));

        sendGet(mUrl, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                if (handler != null) {
                    Error error = new Error(responseString);

                    handler.handleGetPolyline(null, null, null, error);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                LogUtil.d(getClass(), "Receive response: " + response.toString());

                try {
                    // The reply's status field is not read. A reply is judged only by whether
                    // routes has an entry, and a missing routes key throws into the catch below.
                    JSONArray jRoutes = response.getJSONArray("routes");

                    if (jRoutes != null && jRoutes.length() > 0) {
                        JSONObject jRoute = jRoutes.getJSONObject(0);

                        JSONArray jLegs = jRoute.getJSONArray("legs");
                        // Only the first route and its first leg are used; the distance and
                        // duration objects are handed over unparsed.
                        JSONObject jLeg = jLegs.getJSONObject(0);
                        JSONObject jDistance = jLeg.getJSONObject("distance");
                        JSONObject jDuration = jLeg.getJSONObject("duration");

                        JSONObject jSummary = jRoute.getJSONObject("overview_polyline");
                        String polyline = jSummary.getString("points");

                        List<LatLng> routePoints = decodePolyline(polyline);

                        if (handler != null) {
                            handler.handleGetPolyline(routePoints, jDistance, jDuration, null);
                        }
                    } else { // something wrong
                        if (handler != null) {
                            // This Error carries no message, so handlers cannot tell the cause
                            // from it.
                            Error error = new Error();

                            handler.handleGetPolyline(null, null, null, error);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed or incomplete JSON lands here, and the Error keeps the
                    // JSONException as its cause.
                    Error error = new Error(e);

                    if (handler != null) {
                        handler.handleGetPolyline(null, null, null, error);
                    }
                }
            }
        });
    }

    /**
     * Two-point form of the departure-time variant; it delegates to the list form below.
     */
    public void getPolyline(LatLng fromLoc, LatLng toLoc, int travelMode, String departureTime,
                            final IGoogleMapServiceHandler handler) {
        List<LatLng> routePoints = new ArrayList<>();
        routePoints.add(fromLoc);
        routePoints.add(toLoc);

        getPolyline(routePoints, travelMode, departureTime, handler);
    }

    /**
     * Builds the URL the same way as the form without a departure time. It also adds
     * departure_time, appended unencoded, unless StringUtil.isNullOrEmpty reports the value null
     * or empty.
     */
    public void getPolyline(final List<LatLng> routePoints, int travelMode, String departureTime,
                            final IGoogleMapServiceHandler handler) {
        if (routePoints == null || routePoints.size() < 2) {
            return;
        }

        List<String> locations = new ArrayList<>();
        for (int i = 0; i < routePoints.size(); i++) {
            final LatLng location = routePoints.get(i);

            if (location != null) {
                String locationStr = location.latitude + "," + location.longitude;
                locations.add(locationStr);
            }
        }

        if (locations.isEmpty()) {
            return;
        }

        String startLocation = locations.get(0);
        String endLocation = locations.get(locations.size()-1);

        String mUrl = GOOGLE_DIRECTION_URL + "origin=" + startLocation + "&destination="
                + endLocation + "&sensor=true&key=" + key;

        if (!StringUtil.isNullOrEmpty(departureTime)) {
            mUrl += "&departure_time=" + departureTime;
        }

        if (routePoints.size() > 2) {
            mUrl += "&waypoints=optimize:false";

            for (int j=1; j < locations.size()-1; ++j){
                mUrl += "|" + locations.get(j);
            }
        }

        switch (travelMode) {
            case TRAVEL_MODE_WALKING:
                mUrl += "&mode=walking";
                break;
            case TRAVEL_MODE_DRIVING:
                mUrl += "&mode=driving";
                break;
            case TRAVEL_MODE_TRANSIT:
                mUrl += "&mode=transit";
                break;
            case TRAVEL_MODE_BYCICLING:
                mUrl += "&mode=bicycling";
                break;
            default:
                mUrl += "&mode=driving";
        }

        LogUtil.d(getClass(), "GetPolyline URL = " + hideKey(mUrl));

        sendGet(mUrl, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                if (handler != null) {
                    Error error = new Error(responseString);

                    handler.handleGetPolyline(null, null, null, error);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                LogUtil.d(getClass(), "Receive response: " + response.toString());

                try {
                    JSONArray jRoutes = response.getJSONArray("routes");

                    if (jRoutes != null && jRoutes.length() > 0) {
                        JSONObject jRoute = jRoutes.getJSONObject(0);

                        JSONArray jLegs = jRoute.getJSONArray("legs");
                        JSONObject jLeg = jLegs.getJSONObject(0);
                        JSONObject jDistance = jLeg.getJSONObject("distance");
                        JSONObject jDuration = jLeg.getJSONObject("duration");

                        // With a departure time, duration_in_traffic replaces duration. If the leg
                        // lacks that field, getJSONObject throws and the whole request is reported
                        // as an error, with no fallback to duration.
                        if (!StringUtil.isNullOrEmpty(departureTime)) {
                            jDuration = jLeg.getJSONObject("duration_in_traffic");
                        }

                        JSONObject jSummary = jRoute.getJSONObject("overview_polyline");
                        String polyline = jSummary.getString("points");

                        List<LatLng> routePoints = decodePolyline(polyline);

                        if (handler != null) {
                            handler.handleGetPolyline(routePoints, jDistance, jDuration, null);
                        }
                    } else {
                        if (handler != null) {
                            Error error = new Error();

                            handler.handleGetPolyline(null, null, null, error);
                        }
                    }
                } catch (JSONException e) {
                    Error error = new Error(e);

                    if (handler != null) {
                        handler.handleGetPolyline(null, null, null, error);
                    }
                }
            }
        });
    }

    /**
     * Decodes the encoded polyline format. Each character minus 63 gives five data bits plus a
     * continuation flag 0x20, with the least significant chunk first. The low bit of the assembled
     * number marks a negative value, and each value is a delta in 1e-5 degrees added to running
     * totals.
     */
    private List<LatLng> decodePolyline(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        // Values come in latitude/longitude pairs, so the input must be well formed; a string
        // ending mid-value makes charAt throw StringIndexOutOfBoundsException.
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // 'A' is 65, so b is 2 with no continuation bit; result 2 is even, giving a delta
                // of 2 >> 1 = 1, that is 0.00001 degrees. '@' gives result 1, which is odd, so its
                // delta is ~0 = -1.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            int dlat = (((result & 1) != 0) ? ~(result >> 1) :(result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            int dlng = (((result & 1) != 0) ? ~(result >> 1) :(result >> 1));
            lng += dlng;

            // The running integer totals are scaled back to degrees, so a total of 3850000 gives
            // 38.5.
            LatLng p = new LatLng((double) lat / 1E5, (double) lng / 1E5);

            poly.add(p);
        }

        return poly;
    }

    // Masks the API key value so request URLs can be logged safely
    private static String hideKey(String url) {
        // Every key value up to the next & is replaced, so "...&key=abc&mode=driving" becomes
        // "...&key=***&mode=driving".
        return url.replaceAll("key=[^&]*", "key=***");
    }
}
