/*
 * Builds the rows of a side menu. The profile entry gets its own row showing the logged-in user's
 * name, photo and, for drivers, a status icon, and every other entry is left to the base menu
 * adapter. The status icon view from the last profile row built is kept in a field, so
 * updateDriverStatus can change the icon later without rebuilding the list. updateDriverStatus
 * only has an effect after getView has built a profile row.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.menu.BaseMenu;
import com.bb.corelib.menu.BaseMenuAdapter;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class MenuAdapter extends BaseMenuAdapter {

    public MenuAdapter(Context context, int resource) {
        super(context, resource);
    }

    public MenuAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public MenuAdapter(Context context, int resource, BaseMenu[] menuList) {
        super(context, resource, menuList);
    }

    public MenuAdapter(Context context, int resource, List<BaseMenu> menuList) {
        super(context, resource, menuList);
    }

    public MenuAdapter(Context context, int resource, int textViewResourceId, BaseMenu[] menuList) {
        super(context, resource, textViewResourceId, menuList);
    }

    public MenuAdapter(Context context, int resource, int textViewResourceId, List<BaseMenu> menuList) {
        super(context, resource, textViewResourceId, menuList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        BaseMenu menu = getItem(position);
        View rowView;
        // 24 is the id of the profile menu entry
        if (menu.getId() == Constant.MENU_ID_PROFILE) {
            // The profile row is inflated fresh on every call and convertView is ignored, so it is
            // never recycled. setupMenuProfile then rebinds it and replaces the stored status icon
            // view.
            rowView = inflater.inflate(R.layout.row_menu_profile, parent, false);
            setupMenuProfile(rowView);
        } else {
            // Any entry other than the profile entry is built entirely by the base adapter, which
            // may reuse convertView.
            rowView = super.getView(position, convertView, parent);
        }
        return rowView;
    }

    /**
     * The status icon of the most recently built profile row. It stays null until getView builds
     * one, and updateDriverStatus relies on that null check to do nothing before then.
     */
    ImageView imvStatus;

    /**
     * Maps a status string to an icon: the busy constant gives the busy icon and the offline
     * constant gives the offline icon. Any other value, including null, falls through to the free
     * icon.
     */
    public void updateDriverStatus(String status){
        int resImg = R.mipmap.free;
        if(Constant.DRIVER_STATUS_BUSY.equals(status)){
            resImg = R.mipmap.busy;
        }else if(Constant.DRIVER_STATUS_OFFLINE.equals(status)){
            resImg = R.mipmap.offline;
        }

        if(imvStatus != null){
            imvStatus.setImageResource(resImg);
        }
    }

    private void setupMenuProfile(View rowView) {
        // Stored before anything else so the updateDriverStatus call at the end of this method
        // finds the new row's icon.
        imvStatus = rowView.findViewById(R.id.imv_status);

        BundleService bundleService = new BundleService(context);
        JSONObject loggedUserObj = bundleService.loadLoggedInUser();
        JSONObject profileObj = JSONUtil.getJSONObject(loggedUserObj, "profile");

        TextView txvName = rowView.findViewById(R.id.txv_name);
        txvName.setText(DataUtil.getName(profileObj));

        String photoPath = JSONUtil.getString(profileObj, "photo_url");
        // The photo is only requested when photo_url is non-empty. Otherwise imv_photo is left as
        // inflated.
        if (!StringUtil.isNullOrEmpty(photoPath)) {
            Configuration config = Configuration.getInstance(context);
            String photoUrl = config.getPageUrl(photoPath, true);
            ImageView imvPhoto = rowView.findViewById(R.id.imv_photo);
            ImageLoader.getInstance().displayImage(photoUrl, imvPhoto);
        }

        // Drivers get the icon chosen from the top-level "status" of the stored user. Other users
        // get the icon hidden with INVISIBLE, which still keeps its space in the row.
        if(bundleService.isDriver()){
            String status = JSONUtil.getString(loggedUserObj, "status");
            updateDriverStatus(status);
        }else{
            imvStatus.setVisibility(View.INVISIBLE);
        }
    }
}
