/*
 * Base for services that persist values in the app's default SharedPreferences under string keys.
 * Each loader and store method fetches the preferences from the held Context; when that Context is
 * null, loaders return a fallback and stores do nothing. JSON values are kept as their string form
 * and reparsed on load, and every store writes synchronously with commit().
 */
package com.bb.corelib.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bb.corelib.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseBundleService {


    protected Context context;
    public BaseBundleService(Context context){
        this.context = context;
    }

    /**
     * Private, so subclasses must go through the Context constructor.
     */
    private BaseBundleService(){

    }

    /**
     * A null context yields an empty array, but a missing key or text that fails to parse yields
     * null, so callers must handle both.
     */
    protected JSONArray loadJSONArray(String key){
        if(context==null)
            return new JSONArray();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String v = sp.getString(key,null);
        if(v!=null){
            try {
                JSONArray jsonArray  = new JSONArray(v);
                return jsonArray;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Without a context this returns StringUtil.emptyValue, but a missing key returns null.
     */
    protected String loadString(String key){
        if(context==null)
            return StringUtil.emptyValue;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String v = sp.getString(key,null);
        return v;
    }

    protected long loadLong(String key){
        long v =0;
        if(context==null)
            return v;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, so it cannot be told apart from a stored 0.
        v = sp.getLong(key,0);
        return v;
    }

    protected int loadInt(String key){
        int v =0;
        if(context==null)
            return v;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        v = sp.getInt(key,0);
        return v;
    }

    protected boolean loadBoolean(String key){
        boolean v =false;
        if(context==null)
            return v;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        v = sp.getBoolean(key,false);
        return v;
    }


    /**
     * Same fallbacks as loadJSONArray: an empty object without a context, and null for a missing
     * key or a parse failure, whose stack trace is printed.
     */
    protected JSONObject loadJSONObject(String key){
        if(context==null)
            return new JSONObject();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String v = sp.getString(key,null);
        if(v!=null){
            try {
                JSONObject jsonObject  = new JSONObject(v);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void store(boolean value, String key){
        if(context!=null){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // commit() writes before returning, and its success result is ignored.
            sp.edit().putBoolean(key, value).commit();
        }
    }

    protected void store(long value, String key){
        if(context!=null){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putLong(key, value).commit();
        }
    }

    protected void store(int value, String key){
        if(context!=null){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putInt(key, value).commit();
        }
    }


    protected void store(String value, String key){
        if(context!=null){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putString(key, value).commit();
        }
    }


    protected void store(JSONObject jsonObject, String key){
        if(context!=null){
            // A null object is passed on as a null string rather than skipped.
            String value = jsonObject!=null? jsonObject.toString():null;
            store(value, key);
        }
    }

    protected void store(JSONArray jsonArray, String key){
        if(context!=null){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Unlike the JSONObject overload, a null array is not checked and throws when toString
            // is called.
            sp.edit().putString(key, jsonArray.toString()).commit();
        }
    }

}
