/*
 * Lists drivers from each item's "profile" object. Each row shows the email, "first last" name,
 * mobile number with a "+" prefix, and a photo. The photo is loaded by Universal Image Loader from
 * the configured root URL joined to photo_url with "/". Views are looked up again on every bind,
 * since no holder is kept.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.util.Configuration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONObject;

public class DriverAdapter extends ArrayAdapter<JSONObject> {
    Context context;
    /**
     * These view fields are overwritten by each getView call and so refer only to the row bound
     * most recently.
     */
    private TextView txvDriverEmail;
    private TextView txvDriverName;
    private TextView txvDriverPhoneNumber;
    private TextView txvTotal;
    private CircleImageView imvProfile;
    private CircleImageView profileImage;
    public DriverAdapter(Context context, List<JSONObject> objects, ListView listView) {
        super(context, R.layout.row_driver, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_driver, parent, false);
        }

        txvDriverEmail = rowView.findViewById(R.id.txv_driver_email);
        txvDriverName = rowView.findViewById(R.id.txv_driver_name);
        txvDriverPhoneNumber = rowView.findViewById(R.id.txv_driver_phone_number);
        profileImage = rowView.findViewById(R.id.imv_profile);
        final JSONObject driver = getItem(position);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The cast requires "profile" to hold a JSONObject. Any other type makes it throw
        // ClassCastException.
        JSONObject profile = (JSONObject) JSONUtil.get(driver, "profile");
        txvDriverEmail.setText(JSONUtil.getString(profile, "email"));
        txvDriverName.setText(JSONUtil.getString(profile, "first_name")+ " " + JSONUtil.getString(profile, "last_name"));
        txvDriverPhoneNumber.setText("+" + JSONUtil.getString(profile, "mobile"));
        String profileImageURL = JSONUtil.getString(profile, "photo_url");
        ImageSize targetSize = new ImageSize(180,180);
        // ImageLoader must have been initialised with a configuration before displayImage is used.
        // The URL is the root URL, "/", then photo_url: root R with "a.jpg" gives "R/a.jpg", and
        // an empty photo_url gives "R/". The image is decoded for a 180 by 180 target.
        imageLoader.displayImage(Configuration.getInstance(context).getRootUrl()+"/"+profileImageURL, profileImage, targetSize);

        return rowView;
    }
}
