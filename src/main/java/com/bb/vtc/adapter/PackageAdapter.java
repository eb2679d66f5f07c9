/*
 * Shows an editable list of package entries in which each row edits the JSON object it is bound
 * to. Typing in a row writes the nature name or quantity straight back into that object. A
 * zero-key object renders as an "add" row with its fields hidden. Row views are cached in a Holder
 * stored as the row's tag, and the holder also keeps the row's current text watchers so they can
 * be detached before the row is rebound to another item. Add, remove and picking a nature are
 * handed to the IPackageChangeHandler with the row position. The adapter never changes the list
 * itself.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IPackageChangeHandler;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for editable package rows backed by JSON objects; an empty object shows an "add" row.
 */
public class PackageAdapter extends ArrayAdapter<JSONObject> {

    private final Context context;
    private IPackageChangeHandler handler;
    /**
     * Shared across calls; it holds the row returned by the latest getView.
     */
    private View rowView;
    private FragmentManager fragmentManager;

    public PackageAdapter(Context context, List<JSONObject> objects, FragmentManager fragmentManager,
                          IPackageChangeHandler handler) {
        super(context, R.layout.row_package, objects);
        this.context = context;
        this.handler = handler;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        rowView = convertView;

        // A row is inflated only when no convertView is given; every call binds the row to the
        // item at this position.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_package, parent, false);

            // Views are looked up once per row, and the tag lets recycled rows reuse the same
            // holder and its watchers.
            holder = new Holder(rowView);
            rowView.setTag(holder);
        }else{
            holder = (Holder) rowView.getTag();
        }
            final JSONObject data = getItem(position);
            // Detached before any setText below. Otherwise setting the new item's text would fire
            // the previous item's watchers and write that text into the previous item's JSON
            // object.
            holder.getPackageNature().removeTextChangedListener(holder.natureWatcher);
            holder.getPackageQuantity().removeTextChangedListener(holder.quantityWatcher);


            // A zero-key object marks the "add" row. Its content is hidden and no watchers are
            // attached, so its edit fields write nothing back.
            if (data.length() == 0) {
                holder.getContentView().setVisibility(View.GONE);
                holder.getAction().setBackgroundDrawable(getContext().getResources().getDrawable(R.mipmap.list_add));
            } else {
                holder.getContentView().setVisibility(View.VISIBLE);
                holder.getAction().setBackgroundDrawable(getContext().getResources().getDrawable(R.mipmap.list_remove));

                // Captured at bind time so the nature watcher can put the same id back when it
                // rebuilds package_nature.
                final String packageNatureId = JSONUtil.getString(JSONUtil.getJSONObject(data, "package_nature"), "id");

                // Displays the nature name for the current app language, taken from
                // package_nature.name.
                holder.getPackageNature().setText(JSONUtil.getString(JSONUtil.getJSONObject(JSONUtil.getJSONObject(data, "package_nature"), "name"), DataUtil.getLanguage()));

                // On each change the typed text is copied under every supported language key of
                // the item's top-level "name" object, which then becomes package_nature.name. For
                // example, with two supported languages, typing "Box" yields a name object holding
                // "Box" under both keys, so the display matches whatever language is active.
                holder.getPackageNature().addTextChangedListener(holder.natureWatcher = new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String val = holder.getPackageNature().getText().toString();
                        try {
                            JSONObject packNatureName = JSONUtil.getJSONObject(data, "name");
                            for (String lang : Constant.SUPPORTED_LANGUAGES) {
                                packNatureName.put(lang, val);
                            }

                            JSONObject packNature = JSONUtil.getJSONObject(data, "package_nature");
                            packNature.put("name", packNatureName);
                            packNature.put("id", packageNatureId);

                            data.put("package_nature", packNature);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                });

                // Set before the quantity watcher is attached, so filling the field does not write
                // back into the item.
                holder.getPackageQuantity().setText(JSONUtil.getString(data, "package_number"));
                holder.getPackageQuantity().addTextChangedListener(holder.quantityWatcher = new TextWatcher() {
                    // Stores the raw text with no numeric parsing, so clearing the field stores an
                    // empty string.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String val = holder.getPackageQuantity().getText().toString();
                        try {
                            data.put("package_number", val);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                });

            }

            // Add or remove is decided at click time from the item's key count. The handler
            // receives the position captured when the row was bound.
            holder.getAction().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.length() == 0) {
                        handler.addEmptyPackage(position);
                    } else {
                        handler.removePackage(position);
                    }
                }
            });

            // The nature field is passed to the handler so it can fill it. Setting its text fires
            // the nature watcher, which writes the new name into this row's item.
            holder.getPick().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.showPickPackage(holder.getPackageNature());
                }
            });

        return rowView;
    }

    /**
     * Finds each view lazily on first access and then caches it. It also keeps the watchers last
     * attached to the row so getView can remove exactly those before rebinding.
     */
    public class Holder {
        View row;
        private EditText edtPackageNature, edtPackageQuantity;
        private ImageView imvAction, imvPick;
        private TextWatcher natureWatcher, quantityWatcher;
        private View contentView;

        public Holder(View row) {
            this.row = row;
        }

        public EditText getPackageNature() {
            if (edtPackageNature == null)
                edtPackageNature = row.findViewById(R.id.edt_package_nature);

            return edtPackageNature;
        }

        public EditText getPackageQuantity() {
            if (edtPackageQuantity == null)
                edtPackageQuantity = row.findViewById(R.id.edt_package_quantity);

            return edtPackageQuantity;
        }

        public ImageView getAction() {
            if (imvAction == null)
                imvAction = row.findViewById(R.id.imv_action);

            return imvAction;
        }

        public ImageView getPick() {
            if (imvPick == null)
                imvPick = row.findViewById(R.id.imv_pick);

            return imvPick;
        }

        public View getContentView() {
            if (contentView == null)
                contentView = row.findViewById(R.id.lay_content);

            return contentView;
        }
    }
}
