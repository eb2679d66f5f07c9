/*
 * Driver-side map screen that shows the toolbar availability switch and turns its changes into
 * driver-status updates on the service. Switching off asks for confirmation first. Cancelling puts
 * the switch back on and stores the free status without calling the service, while confirming
 * sends the offline status. Switching on sends the free status at once. When the service answers,
 * the switch, the status text and the stored status follow the result, and an error turns the
 * switch back. The observer added in onActivityCreated is removed in onDestroyView, and txvStatus,
 * which setAvailableStatus writes, comes from initControls.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.vtc.R;
import com.bb.vtc.activity.BaseSideActivity;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.Constant;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.rm.rmswitch.RMSwitch;

public class MapDriverFragment extends BaseMapDriverFragment {
	
	TextView txvStatus;
	RMSwitch swtAvail;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		swtAvail = getToolbar().findViewById(R.id.swt_avail);
		swtAvail.setVisibility(View.VISIBLE);
		swtAvail.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
			@Override
			public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
				if (!isChecked) {
					showConfirm(context.getString(R.string.confirm_not_available), new IConfirmHandler() {
						@Override
						public void onCancel() {
							setAvailableStatus(true);
							new BundleService(context).saveDriverStatus(Constant.DRIVER_STATUS_FREE);
						}
						
						@Override
						public void onConfirm() {
							// The waiting dialog is hidden before anything else in the callback,
							// so it also closes when the session has expired.
							showWaitingDialog(getString(R.string.processing_request));
							service.updateDriverStatus(Constant.DRIVER_STATUS_OFFLINE, new IServiceResultHandler() {
								@Override
								public void onReceiveResult(ServiceResult serviceResult) {
									hideWaitingDialog();
									// When handleSessionExpired returns true, nothing else is done
									// with the result.
									if (!handleSessionExpired(serviceResult)) {
										// "2" is stored only when the service call succeeds; on
										// failure the switch goes back on.
										if (serviceResult.containsError()) {
											setAvailableStatus(true);
											showAlert(serviceResult.toString());
										}
										else {
											new BundleService(context).saveDriverStatus(Constant.DRIVER_STATUS_OFFLINE);
											((BaseSideActivity)activity).playSound(R.raw.driver_off);
											((BaseSideActivity)activity).updateDriverStatus(Constant.DRIVER_STATUS_OFFLINE);
											setAvailableStatus(false);
										}
									}
								}
							});
						}
					});
				} else {
					showWaitingDialog(getString(R.string.processing_request));
					service.updateDriverStatus(Constant.DRIVER_STATUS_FREE, new IServiceResultHandler() {
						@Override
						public void onReceiveResult(ServiceResult serviceResult) {
							hideWaitingDialog();
							if (!handleSessionExpired(serviceResult)) {
								// A failed switch-on turns the switch off and stores the offline
								// status, so the stored status matches what the switch shows.
								if (serviceResult.containsError()) {
									setAvailableStatus(false);
									new BundleService(context).saveDriverStatus(Constant.DRIVER_STATUS_OFFLINE);
									showAlert(serviceResult.toString());
								} else {
									new BundleService(context).saveDriverStatus(Constant.DRIVER_STATUS_FREE);
									setAvailableStatus(true);
									((BaseSideActivity)activity).playSound(R.raw.driver_on);
									((BaseSideActivity)activity).updateDriverStatus(Constant.DRIVER_STATUS_FREE);
								}
							}
						}
					});
				}
			}
		});
		
		// The driver status is checked only after the observer is attached.
		checkDriverStatus();
	}

	@Override
	public void onDestroyView() {
		// The switch is the activity's: the next map screen adds its own observer.
		swtAvail.removeSwitchObservers();
		super.onDestroyView();
	}
	
	@Override
	protected void initControls() {
		txvStatus = view.findViewById(R.id.txv_status);
		Button btnCurrentLocation = view.findViewById(R.id.btn_current_location);
		btnCurrentLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LatLng latLng = new BundleService(context).loadCurrentLocation();
				// The map is centred on the location stored by BundleService, at
				// Constant.ZOOM_LEVEL.
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constant.ZOOM_LEVEL));
			}
		});
	}
	
	@Override
	protected void setAvailableStatus(boolean status) {
		// Nothing happens while the fragment is not added, so service callbacks that arrive after
		// it has left do not touch its views.
		if (!isAdded()) {
			return;
		}
		if (swtAvail != null) {
			swtAvail.setChecked(status);
		}
		// The switch and txvStatus are set together, so the online or offline text always matches
		// the switch.
		if (status) {
			txvStatus.setText(context.getString(R.string.mode_online));
		} else {
			txvStatus.setText(context.getString(R.string.mode_offline));
		}
	}
	
	@Override
	protected void onMapInitialized() {

	}
}
