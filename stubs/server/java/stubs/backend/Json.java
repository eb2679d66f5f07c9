package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ArrayList;

/**
 * Small helpers over org.json (Android's flavour, whose put and getters throw a checked
 * JSONException) so that the server code reads plainly.
 */
final class Json {
    private Json() {
    }

    /** An object from key/value pairs: obj("a", 1, "b", "x"). */
    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONArray arr(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object item : items) {
            a.put(item);
        }
        return a;
    }

    /** The value as text, "" when missing or null. */
    static String str(JSONObject o, String key) {
        if (o == null || o.isNull(key)) {
            return "";
        }
        return o.optString(key, "");
    }

    /** The value as a number (a number or numeric text), def when missing or not numeric. */
    static double num(JSONObject o, String key, double def) {
        String s = str(o, key).trim();
        if (s.isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double num(String s, double def) {
        try {
            return s == null || s.trim().isEmpty() ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The nested object, or a new empty one when missing. */
    static JSONObject objOf(JSONObject o, String key) {
        JSONObject v = o == null ? null : o.optJSONObject(key);
        return v == null ? new JSONObject() : v;
    }

    static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray a = o == null ? null : o.optJSONArray(key);
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                JSONObject item = a.optJSONObject(i);
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    static List<String> keys(JSONObject o) {
        List<String> result = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            result.add(it.next());
        }
        return result;
    }

    static JSONObject copy(JSONObject o) {
        return parse(o.toString());
    }

    static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a JSON object: " + e.getMessage());
        }
    }
}
