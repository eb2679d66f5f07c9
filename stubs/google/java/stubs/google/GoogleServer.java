/*
 * Answers four Google Maps web service endpoints over HTTPS from a place table read at start, so
 * every result comes from that table rather than live map data. Each endpoint parses the query
 * string, works out a JSON body and sends it with HTTP 200. Unlike Google, which rejects requests
 * without a valid key, no key parameter is checked here.
 */
package stubs.google;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the Google web services that corelib's GoogleMapService calls at
 * https://maps.googleapis.com: reverse geocoding (latlng=), place autocomplete (input=), place
 * details (placeid=) and directions (origin, destination, waypoints, mode, departure_time).
 * Answers are worked out from the place table in stubs/google/places.json. Serves HTTPS on
 * 127.0.0.1:443 with the self-signed certificate for maps.googleapis.com in stubs/google/maps.p12;
 * the client JVM resolves the name through stubs/google/hosts and trusts the same store.
 * Paths are relative to the project root (the working directory under Maven).
 */
public final class GoogleServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 443;
    public static final String PLACES_FILE = "stubs/google/places.json";
    public static final String KEY_STORE_FILE = "stubs/google/maps.p12";
    public static final String KEY_STORE_PASSWORD = "googlestub";

    /** Straight-line distance times this factor gives the road distance. */
    static final double ROAD_FACTOR = 1.3;
    /** Reverse geocoding answers ZERO_RESULTS when the nearest place is farther than this (m). */
    static final double GEOCODE_MAX_DISTANCE = 50000;
    /** Autocomplete answers at most this many predictions, as Google does. */
    static final int MAX_PREDICTIONS = 5;
    private static final double EARTH_RADIUS = 6371000;

    private static HttpsServer server;
    private static ExecutorService executor;
    private static List<JSONObject> places;

    private GoogleServer() {
    }

    /** A TLS context that serves the key in this PKCS12 store (the Pusher replacement's too). */
    public static SSLContext serverContext(String keyStoreFile, String password) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        // Under Robolectric the first security provider may be Conscrypt (then it serves TLS here too).
        // A SunJSSE context sets up its static tables at the first engine: do it now, while Conscrypt
        // is not first yet, since SunJSSE fails to set them up through Conscrypt's EC parameters.
        sslContext.createSSLEngine();
        return sslContext;
    }

    public static synchronized void start() throws IOException, GeneralSecurityException, JSONException {
        if (server != null) {
            return;
        }
        JSONArray table = new JSONArray(new String(Files.readAllBytes(Paths.get(PLACES_FILE)), StandardCharsets.UTF_8));
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < table.length(); i++) {
            list.add(table.getJSONObject(i));
        }
        places = list;

        HttpsServer s = HttpsServer.create(new InetSocketAddress(HOST, PORT), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(serverContext(KEY_STORE_FILE, KEY_STORE_PASSWORD)));
        s.createContext("/maps/api/geocode/json", exchange -> answer(exchange, geocode(query(exchange))));
        s.createContext("/maps/api/place/autocomplete/json", exchange -> answer(exchange, autocomplete(query(exchange))));
        s.createContext("/maps/api/place/details/json", exchange -> answer(exchange, details(query(exchange))));
        s.createContext("/maps/api/directions/json", exchange -> answer(exchange, directions(query(exchange))));
        executor = Executors.newCachedThreadPool();
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdown();
            server = null;
            executor = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Google maps replacement on https://" + HOST + ":" + PORT);
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject status(JSONObject body, String status) {
        try {
            return body.put("status", status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Reverse geocoding: the nearest place of the table.
    static JSONObject geocode(Map<String, String> params) {
        JSONObject body = new JSONObject();
        JSONArray results = new JSONArray();
        try {
            body.put("results", results);
            double[] point = parsePoint(params.get("latlng"));
            if (point == null) {
                return status(body, "INVALID_REQUEST");
            }
            JSONObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JSONObject place : places) {
                double d = distance(point[0], point[1], place.getDouble("lat"), place.getDouble("lng"));
                if (d < best) {
                    best = d;
                    nearest = place;
                }
            }
            // Returns a single result for the nearest table place, or ZERO_RESULTS beyond 50 km,
            // whereas Google usually returns several results of differing precision for a point.
            if (nearest == null || best > GEOCODE_MAX_DISTANCE) {
                return status(body, "ZERO_RESULTS");
            }
            JSONObject result = new JSONObject();
            result.put("place_id", nearest.getString("id"));
            result.put("formatted_address", nearest.getString("address"));
            result.put("address_components", addressComponents(nearest));
            result.put("geometry", geometry(nearest));
            result.put("types", nearest.getJSONArray("types"));
            results.put(result);
            return status(body, "OK");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Place autocomplete: every word typed must occur in the place's name or address, ignoring
    // case and accents; components=country:xx keeps the places of those countries.
    static JSONObject autocomplete(Map<String, String> params) {
        JSONObject body = new JSONObject();
        JSONArray predictions = new JSONArray();
        try {
            body.put("predictions", predictions);
            String input = params.get("input");
            if (input == null || input.trim().isEmpty()) {
                return status(body, "INVALID_REQUEST");
            }
            List<String> countries = new ArrayList<>();
            String components = params.get("components");
            if (components != null) {
                for (String component : components.split("\\|")) {
                    if (component.startsWith("country:")) {
                        countries.add(component.substring("country:".length()).toUpperCase(Locale.ROOT));
                    }
                }
            }
            String[] words = normalize(input).split("[\\s,]+");
            for (JSONObject place : places) {
                if (predictions.length() == MAX_PREDICTIONS) {
                    break;
                }
                if (!countries.isEmpty() && !countries.contains(place.getString("country").toUpperCase(Locale.ROOT))) {
                    continue;
                }
                String text = normalize(place.getString("name") + " " + place.getString("address"));
                boolean match = true;
                for (String word : words) {
                    if (!word.isEmpty() && !text.contains(word)) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    JSONObject prediction = new JSONObject();
                    prediction.put("description", description(place));
                    prediction.put("place_id", place.getString("id"));
                    prediction.put("types", place.getJSONArray("types"));
                    predictions.put(prediction);
                }
            }
            return status(body, predictions.length() > 0 ? "OK" : "ZERO_RESULTS");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Place details by id.
    static JSONObject details(Map<String, String> params) {
        JSONObject body = new JSONObject();
        try {
            String placeId = params.get("placeid");
            if (placeId == null || placeId.isEmpty()) {
                return status(body, "INVALID_REQUEST");
            }
            for (JSONObject place : places) {
                if (place.getString("id").equals(placeId)) {
                    JSONObject result = new JSONObject();
                    result.put("place_id", placeId);
                    result.put("name", place.getString("name"));
                    result.put("formatted_address", place.getString("address"));
                    result.put("address_components", addressComponents(place));
                    result.put("geometry", geometry(place));
                    result.put("types", place.getJSONArray("types"));
                    body.put("result", result);
                    return status(body, "OK");
                }
            }
            return status(body, "NOT_FOUND");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Directions: straight legs through origin, waypoints and destination; road distance is the
    // great-circle distance times ROAD_FACTOR, duration that distance at the mode's speed.
    static JSONObject directions(Map<String, String> params) {
        JSONObject body = new JSONObject();
        JSONArray routes = new JSONArray();
        try {
            body.put("routes", routes);
            String origin = params.get("origin");
            String destination = params.get("destination");
            if (origin == null || destination == null) {
                return status(body, "INVALID_REQUEST");
            }
            List<String> stops = new ArrayList<>();
            stops.add(origin);
            String waypoints = params.get("waypoints");
            if (waypoints != null) {
                for (String waypoint : waypoints.split("\\|")) {
                    // An optimize:true piece is dropped and the stops keep their given order,
                    // whereas Google reorders waypoints and reports waypoint_order; via: points
                    // here still end a leg, while Google passes through them without splitting the
                    // route.
                    if (!waypoint.startsWith("optimize:")) {
                        stops.add(waypoint.startsWith("via:") ? waypoint.substring("via:".length()) : waypoint);
                    }
                }
            }
            stops.add(destination);
            List<double[]> points = new ArrayList<>();
            for (String stop : stops) {
                // Every stop must be "lat,lng": an address or place id gives NOT_FOUND here,
                // though Google would resolve it.
                double[] point = parsePoint(stop);
                if (point == null) {
                    return status(body, "NOT_FOUND");
                }
                points.add(point);
            }

            double speed = speed(params.get("mode"));
            boolean traffic = params.get("departure_time") != null && !params.get("departure_time").isEmpty();
            JSONArray legs = new JSONArray();
            for (int i = 1; i < points.size(); i++) {
                double[] from = points.get(i - 1);
                double[] to = points.get(i);
                // Distance is straight-line times 1.3, not a road route: two points 2,000 m apart
                // give 2,600 m and, driving at 30 km/h (8.33 m/s), 312 s.
                long meters = Math.round(distance(from[0], from[1], to[0], to[1]) * ROAD_FACTOR);
                long seconds = Math.round(meters / speed);
                JSONObject leg = new JSONObject();
                // Distance and duration carry only value, without the text form Google's also
                // have.
                leg.put("distance", new JSONObject().put("value", meters));
                leg.put("duration", new JSONObject().put("value", seconds));
                if (traffic) {
                    // duration_in_traffic just copies duration instead of reflecting predicted
                    // traffic as Google's does.
                    leg.put("duration_in_traffic", new JSONObject().put("value", seconds));
                }
                leg.put("start_location", new JSONObject().put("lat", from[0]).put("lng", from[1]));
                leg.put("end_location", new JSONObject().put("lat", to[0]).put("lng", to[1]));
                legs.put(leg);
            }
            JSONObject route = new JSONObject();
            route.put("legs", legs);
            // The polyline joins only the stops, not a road geometry.
            route.put("overview_polyline", new JSONObject().put("points", encodePolyline(points)));
            routes.put(route);
            return status(body, "OK");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Speed in m/s for a travel mode; driving when absent or unknown. */
    private static double speed(String mode) {
        double kmh;
        if ("walking".equals(mode)) {
            kmh = 5;
        } else if ("bicycling".equals(mode)) {
            kmh = 15;
        } else if ("transit".equals(mode)) {
            kmh = 20;
        } else {
            kmh = 30;
        }
        return kmh / 3.6;
    }

    /** Google's encoded polyline: per point, lat and lng deltas in 1e-5 degrees, zigzag-signed, 5-bit groups + 63. */
    static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : (delta << 1);
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    /** "lat,lng" to {lat, lng}; null when absent or not two numbers. */
    private static double[] parsePoint(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle (haversine) distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** A street address is described by its address alone, any other place by "name, address". */
    private static String description(JSONObject place) throws JSONException {
        String name = place.getString("name");
        String address = place.getString("address");
        return address.startsWith(name) ? address : name + ", " + address;
    }

    private static JSONArray addressComponents(JSONObject place) throws JSONException {
        String country = place.getString("country");
        JSONArray components = new JSONArray();
        components.put(component(place.getString("city"), place.getString("city"), "locality", "political"));
        components.put(component(new Locale("", country).getDisplayCountry(Locale.ENGLISH), country, "country", "political"));
        components.put(component(place.getString("postal_code"), place.getString("postal_code"), "postal_code"));
        return components;
    }

    private static JSONObject component(String longName, String shortName, String... types) throws JSONException {
        JSONArray typeArray = new JSONArray();
        for (String type : types) {
            typeArray.put(type);
        }
        return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", typeArray);
    }

    private static JSONObject geometry(JSONObject place) throws JSONException {
        JSONObject location = new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"));
        return new JSONObject().put("location", location);
    }
}
