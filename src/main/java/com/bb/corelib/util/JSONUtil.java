/*
 * Wraps org.json access so that missing data and errors become default values instead of
 * exceptions. Getters return 0, false, an empty string, an empty JSONObject or an empty JSONArray
 * when the object is null, the key is absent or holds JSON null, or the value has the wrong type,
 * and they print the exception instead of throwing. The object and array getters never return
 * null, which lets the multi-key getJSONObject overloads chain lookups safely and lets
 * getJSONObjectList feed its array straight into convertJSONArray. The put overloads ignore a null
 * object or key.
 */
package com.bb.corelib.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * Malformed text yields a new empty object, so callers can read from the result without a null
     * check.
     */
    public static JSONObject fromString(String jsonStr) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        return json;
    }

    public static boolean isEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }

    /**
     * In org.json, putting a null value removes the key instead of storing JSON null.
     */
    public static void put(JSONObject json, String name, Object obj) {
        if (json != null && name != null) {
            try {
                json.put(name, obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    public static void put(JSONObject json, String name, boolean b) {
        if (json != null && name != null) {
            try {
                json.put(name, b);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * JSONObject has no float overload, so the value is widened to double. This can show float
     * rounding, for example 0.1f is stored as 0.10000000149011612.
     */
    public static void put(JSONObject json, String name, float f) {
        if (json != null && name != null) {
            try {
                json.put(name, (double)f);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * org.json rejects NaN and infinite doubles with a JSONException, which is printed here and
     * leaves the object unchanged.
     */
    public static void put(JSONObject json, String name, double d) {
        if (json != null && name != null) {
            try {
                json.put(name, d);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void put(JSONObject json, String name, int d) {
        if (json != null && name != null) {
            try {
                json.put(name, d);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void put(JSONObject json, String name, String s) {
        if (json != null && name != null) {
            try {
                json.put(name, s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static JSONObject get(JSONArray jArr, int position) {
        JSONObject json = null;
        // Only the upper bound is checked. An element that is not an object throws, which is
        // caught, and null is returned.
        if (jArr != null && jArr.length() > position) {
            try {
                json = jArr.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public static Object get(JSONObject json, String name) {
        Object obj = null;
        if (json != null) {
            try {
                // isNull is true both for an absent key and for an explicit JSON null, so both
                // return null.
                if (!json.isNull(name)) {
                    obj = json.get(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Safely get String type value for key
     * @param json json object that contains the value
     * @param name key
     * @return String value in the given json with key, return empty string if anything is wrong.
     */
    public static String getString(JSONObject json, String name) {
        String value = StringUtil.emptyValue;
        if (json != null) {
            try {
                if (!json.isNull(name)) {
                    // org.json getString converts non-string values to text, so a stored number 5
                    // comes back as "5".
                    value = json.getString(name);
                    if (value == null) {
                        value = StringUtil.emptyValue;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Reads a flag sent as a string. Only the exact text "1" gives true, so "true", "yes" or "0"
     * all give false.
     */
    public static boolean getBooleanFromString(JSONObject json, String name) {
        boolean value = false;
        if (json != null) {
            try {
                if (!json.isNull(name)) {
                    String str = json.getString(name);
                    value = "1".equals(str);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static boolean getBoolean(JSONObject json, String name) {
        boolean value = false;
        if (json != null) {
            try {
                if (!json.isNull(name)) {
                    // A value that is neither a boolean nor the text "true" or "false" throws,
                    // which is caught, and false is returned.
                    value = json.getBoolean(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static double getDouble(JSONObject json, String name) {
        double value = 0;
        if (json != null) {
            try {
                if (!json.isNull(name)) {
                    // A non-numeric value throws and leaves the default of 0.
                    value = json.getDouble(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Reads the value as text, then parses it. For example "12" gives 12, while "12.5", "" or a
     * missing key fail parsing and give 0.
     */
    public static int getIntFromString(JSONObject json, String name) {
        String str = getString(json, name);

        return StringUtil.getInt(str);
    }
    public static double getDoubleFromString(JSONObject json, String name) {
        String str = getString(json, name);

        return StringUtil.getDouble(str);
    }

    public static int getInt(JSONObject json, String name) {
        int value = 0;
        if (json != null) {
            try {
                if (!json.isNull(name)) {
                    // org.json coerces numeric strings and truncates doubles here, so "7" and 7.9
                    // both give 7.
                    value = json.getInt(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * The array is never null. A missing key, a JSON null or a non-array value all produce a new
     * empty array.
     */
    public static JSONArray getJSONArray(JSONObject json, String name) {
        JSONArray array = null;
        if (json == null) {
            array = new JSONArray();
        } else {
            try {
                if (json.isNull(name)) {
                    array = new JSONArray();
                } else {
                    array = json.getJSONArray(name);
                    if (array == null) {
                        array = new JSONArray();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                array = new JSONArray();
            }
        }

        return array;
    }

    /**
     * Because getJSONArray never returns null, this gives an empty list for any missing or wrongly
     * typed key.
     */
    public static List<JSONObject> getJSONObjectList(JSONObject dataJSONObject, String name) {
        JSONArray dataJSONArray = JSONUtil.getJSONArray(dataJSONObject, name);
        return JSONUtil.convertJSONArray(dataJSONArray);
    }

    /**
     * Each step returns an empty object when its key is missing, so a break anywhere in the path
     * ends with an empty object and never null.
     */
    public static JSONObject getJSONObject(JSONObject json, String name1, String name2) {
        JSONObject obj = getJSONObject(json, name1);
        return getJSONObject(obj, name2);
    }

    public static JSONObject getJSONObject(JSONObject json, String name1, String name2, String name3) {
        JSONObject obj = getJSONObject(json, name1, name2);
        return getJSONObject(obj, name3);
    }

    /**
     * Same defaulting rules as getJSONArray, but for a child object.
     */
    public static JSONObject getJSONObject(JSONObject json, String name) {
        JSONObject child = null;
        if (json == null) {
            child = new JSONObject();
        } else {
            try {
                if (json.isNull(name)) {
                    child = new JSONObject();
                } else {
                    child = json.getJSONObject(name);
                    if (child == null) {
                        child = new JSONObject();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                child = new JSONObject();
            }
        }

        return child;
    }

    public static long getLong(JSONObject json, String name) {
        long value = 0;
        if (json != null) {
            try {
                if (!json.isNull(name)) {
                    value = json.getLong(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * The list must not be null, since it is iterated directly.
     */
    public static JSONArray convertJSONList(List<JSONObject> jsonList) {
        JSONArray jArr = new JSONArray();
        for (JSONObject json : jsonList) {
            jArr.put(json);
        }
        return jArr;
    }

    /**
     * Elements that are not objects are skipped, so the list can be shorter than the array. For
     * example, [{}, 3, {}] gives two entries.
     */
    public static List<JSONObject> convertJSONArray(JSONArray jArr) {
        List<JSONObject> jsonList = new ArrayList<JSONObject>();
        if (jArr != null) {
            for (int i = 0; i < jArr.length(); i++) {
                try {
                    jsonList.add(jArr.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonList;
    }

    /**
     * Unlike the other overload, this one has no isNull check. A missing or null key throws inside
     * getJSONArray, which is caught, and an empty list is returned.
     */
    public static List<JSONObject> getJSONObjectList(final String name, final JSONObject json) {
        List<JSONObject> jsonList = null;
        if (json == null) {
            jsonList = new ArrayList<JSONObject>();
        } else {
            try {
                JSONArray jArr = json.getJSONArray(name);
                jsonList = convertJSONArray(jArr);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonList = new ArrayList<JSONObject>();
            }
        }
        return jsonList;
    }
}
