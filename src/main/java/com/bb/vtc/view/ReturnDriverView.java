/*
 * Shows a driver's name and photo, both read from the "info" object nested inside the driver JSON.
 * The name is built by DataUtil.formatName from first_name and last_name. The photo URL is the
 * configured root URL and photo_url joined by a slash, and ImageLoader loads it into imvPhoto.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ReturnDriverView extends MapOverlayView {

	IControlPanelHandler controlPanelHandler;

	ImageView imvPhoto;
	TextView txvName;

	@SuppressLint("NewApi")
	public ReturnDriverView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public ReturnDriverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReturnDriverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReturnDriverView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_return_driver;
	}

	public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
		this.controlPanelHandler = controlPanelHandler;
	}

	public void displayData(JSONObject driver) {
		JSONObject driverInfo = JSONUtil.getJSONObject(driver, "info");

		String name = DataUtil.formatName(
				JSONUtil.getString(driverInfo, "first_name"),
				JSONUtil.getString(driverInfo, "last_name"));

		txvName.setText(name);

		// photo_url is treated as a path relative to the root URL; a slash is always inserted
		// between the two.
		String photoUrl = Configuration.getInstance(context).getRootUrl()
				+ "/" + JSONUtil.getString(driverInfo, "photo_url");
		ImageLoader.getInstance().displayImage(photoUrl, imvPhoto);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// In the layout editor the lookups are skipped, so displayData cannot be used there.
		if (!isInEditMode()) {
			imvPhoto = findViewById(R.id.imv_photo);
			txvName = findViewById(R.id.txv_name);
		}
	}
}
