/*
 * Shows the currently chosen vehicle type in a map overlay: its name, plus an icon loaded
 * asynchronously from a URL. It also remembers the type's id for getSelectedVehicleTypeId.
 * initDefault pulls the type list from BundleService and displays the first entry, while
 * displayVehicleType can be called directly with any type. A tap on the lay_vehicle_type area is
 * forwarded to the control panel handler, which must be set through setControlPanelHandler before
 * the user can tap.
 */
package com.bb.vtc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.util.CollectionUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class VehicleTypeView extends MapOverlayView {
	/**
	 * Id of the type last passed to displayVehicleType; it stays null until then, including when
	 * initDefault finds no types.
	 */
	String selectedVehicleTypeId;
	IControlPanelHandler controlPanelHandler;
	
	public VehicleTypeView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		
	}

	public VehicleTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
	}

	public VehicleTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public VehicleTypeView(Context context) {
		super(context);
		
	}
	
	public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
		this.controlPanelHandler = controlPanelHandler;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_vehicle_type;
	}
	
	/**
	 * Picks index 0 of the bundled list as the default; a null or empty list leaves the view and
	 * the selected id unchanged.
	 */
	public void initDefault() {
		BundleService bundleService = new BundleService(getContext());
		List<JSONObject> vehicleTypes = bundleService.loadVehicleTypes();
		if (!CollectionUtil.isNullOrEmpty(vehicleTypes)) {
			JSONObject vehicleType = vehicleTypes.get(0);
			this.displayVehicleType(vehicleType);
		}		
	}
	
	public String getSelectedVehicleTypeId() {
		return selectedVehicleTypeId;
	}
	
	public void displayVehicleType(JSONObject vehicleType) {
		this.selectedVehicleTypeId = JSONUtil.getString(vehicleType, "id");
		
		TextView txvName = findViewById(R.id.txv_name);
		txvName.setText(JSONUtil.getString(vehicleType, "name"));
		
		BundleService bundleService = new BundleService(context);
		// The URL comes from the type's select_icon_url entry as resolved by BundleService, and an
		// empty or unresolvable value simply leaves the image unset by the loader.
		String iconUrl = bundleService.loadVehicleTypeIconUrl(vehicleType, "select_icon_url");
		LogUtil.d(getClass(), "Vehicle type icon url: " + iconUrl);
		
		ImageView imvIcon = findViewById(R.id.imv_icon);
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(iconUrl, imvIcon);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		View thisView = findViewById(R.id.lay_vehicle_type);
		thisView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controlPanelHandler.onChangeShowVehicleTypeOptions();
			}
		});
	}
}
