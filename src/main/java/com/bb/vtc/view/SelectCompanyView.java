/*
 * Shows either a selection prompt or the chosen company inside a map overlay panel whose layout
 * comes from getLayoutId. onFinishInflate looks up the logo and name views, and displayData later
 * fills them from a company JSON object, so displayData relies on inflation having happened
 * outside edit mode.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.util.Configuration;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class SelectCompanyView extends MapOverlayView {
    TextView txvName;
    ImageView imvLogo;
    IControlPanelHandler controlPanelHandler;

    @SuppressLint("NewApi")
    public SelectCompanyView(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SelectCompanyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectCompanyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectCompanyView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_select_company;
    }

    public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
        this.controlPanelHandler = controlPanelHandler;
    }

    /**
     * A null company, or one whose "id" is null or empty, resets the panel to the placeholder icon
     * and the select-company prompt, so passing null clears the selection.
     */
    public void displayData(JSONObject company) {
        String id = JSONUtil.getString(company, "id");
        if (company == null || StringUtil.isNullOrEmpty(id)) {
            imvLogo.setImageDrawable(context.getResources().getDrawable(R.mipmap.user));
            txvName.setText(context
                    .getString(R.string.select_company));
        } else {
            String name = JSONUtil.getString(company, "name");
            txvName.setText(name);
            // The logo path from JSON is treated as relative: with a root URL of R and a logo_url
            // of "a.png", the request goes to R + "/a.png". ImageLoader then fills the image view
            // when the load completes.
            String photoUrl = Configuration.getInstance(context)
                    .getRootUrl()
                    + "/"
                    + JSONUtil.getString(company, "logo_url");

            ImageLoader.getInstance().displayImage(photoUrl, imvLogo);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor both views stay null, so displayData must not run there.
        if (!isInEditMode()) {
            imvLogo = findViewById(R.id.imv_logo);
            txvName = findViewById(R.id.txv_name);
        }
    }
}
