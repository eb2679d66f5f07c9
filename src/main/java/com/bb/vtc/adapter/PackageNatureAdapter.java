/*
 * Lists package natures by showing each one's localized name from its "name" object. The name is
 * tried in the current app language, then "fr", then "en", with a fixed text as the last fallback.
 * Rows are recycled when the list supplies one.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.util.DataUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Items are held as Object but cast to JSONObject in getView, so every item in the list must be a
 * JSONObject.
 */
public class PackageNatureAdapter extends ArrayAdapter<Object> {

    private final Context context;

    public PackageNatureAdapter(Context context, List<Object> objects) {
        super(context, R.layout.row_package_nature, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        int resId = R.layout.row_package_nature;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resId, parent, false);
        }

        JSONObject obj = (JSONObject) getItem(position);

        TextView txvName = rowView.findViewById(R.id.txv_name);
        JSONObject nameObj = JSONUtil.getJSONObject(obj, "name");
        String name = JSONUtil.getString(nameObj, DataUtil.getLanguage());
        // Fallback chain: with no value for the current language, "fr" is tried and then "en". For
        // example, a name object holding only fr "Colis" shows "Colis" in any other language. An
        // object with none of these shows "Empty name".
        if (StringUtil.isNullOrEmpty(name)) {
            name = JSONUtil.getString(nameObj, "fr");
        }
        if (StringUtil.isNullOrEmpty(name)) {
            name = JSONUtil.getString(nameObj, "en");
        }
        if (StringUtil.isNullOrEmpty(name)) {
            name = "Empty name";
        }
        txvName.setText(name);
        return rowView;
    }
}
