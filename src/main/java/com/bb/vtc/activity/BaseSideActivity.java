/*
 * Base activity for client and driver screens. It routes drawer and programmatic menu choices
 * either to dialogs or to a replacement main fragment, and gates access behind a login (a password
 * dialog or a phone-token login through Account Kit). While started, it runs a repeating timer
 * that polls the server for order changes when isPusherEnabled is false. Server results arrive in
 * NetworkService callbacks, are stored through BundleService, and surface as top messages, and
 * busy flags keep each poll from overlapping itself. The order matters: onStart creates the
 * service before proceedAccess reaches start, which starts the timer, and onStop ends it.
 */
package com.bb.vtc.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.bb.corelib.activity.appcompat.BaseNavigationDrawerActivity;
import com.bb.corelib.fragment.NavigationDrawerFragment;
import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IMenuHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.menu.BaseMenu;
import com.bb.corelib.menu.BaseMenuAdapter;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.vtc.R;
import com.bb.vtc.adapter.MenuAdapter;
import com.bb.vtc.dialog.CardListDialog;
import com.bb.vtc.dialog.ContactUsDialog;
import com.bb.vtc.dialog.CurrentOrderListDialog;
import com.bb.vtc.dialog.DashboardDialog;
import com.bb.vtc.dialog.DriverListDialog;
import com.bb.vtc.dialog.EmbeddedDialog;
import com.bb.vtc.dialog.LoginDialog;
import com.bb.vtc.dialog.LoginOptionDialog;
import com.bb.vtc.dialog.NoticeListDialog;
import com.bb.vtc.dialog.OrderAssignedDialog;
import com.bb.vtc.dialog.OrderCurrentClientDialog;
import com.bb.vtc.dialog.OrderHistoryDialog;
import com.bb.vtc.dialog.OrderWaitDriverDialog;
import com.bb.vtc.dialog.ProfileDialog;
import com.bb.vtc.dialog.RatingDialog;
import com.bb.vtc.dialog.ReservedOrderListDialog;
import com.bb.vtc.dialog.ReturnOrderDialog;
import com.bb.vtc.dialog.ShareDialog;
import com.bb.vtc.dialog.VehicleListDialog;
import com.bb.vtc.dialog.WebPageDialog;
import com.bb.vtc.fragment.MapClientFragment;
import com.bb.vtc.fragment.MapDriverFragment;
import com.bb.vtc.fragment.OrderCurrentClientFragment;
import com.bb.vtc.fragment.OrderCurrentDriverFragment;
import com.bb.vtc.handler.IDriverMapHandler;
import com.bb.vtc.handler.IEventServiceHandler;
import com.bb.vtc.handler.ILoginOptionHandler;
import com.bb.vtc.model.Menu;
import com.bb.vtc.observer.ProfileObservable;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.DriverLocationManager;
import com.bb.vtc.service.EventService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.BaseOrderUtil;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.android.gms.maps.model.LatLng;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply only the footer terms text through getCguText; the drawer, menus, polling,
 * login flow and permission handling all live here.
 */
public abstract class BaseSideActivity extends BaseNavigationDrawerActivity
		implements IAuthHandler, IMenuHandler, Observer {
	/**
	 * Guards against overlapping polls. Each flag is set before its request goes out, and a timer
	 * tick that finds it set skips that request. The load and driver-status flags are cleared
	 * inside their callbacks, whatever the result. The two check flags are cleared as soon as the
	 * per-order requests are dispatched.
	 */
	protected boolean busyLoadCurrent, busyCheckCurrent, busyLoadAssigned, busyCheckDriverStatus;
	protected boolean busyLoadReserved, busyCheckReserved;
	TextView txvCgu;
	BaseMenuAdapter adapter;
	protected String phoneNumberToCall;
	/**
	 * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	final protected int REQUEST_CODE_CALENDER_PERMISSION = 1020, REQUEST_CODE_PHONE_CALL = 2030;
	protected boolean stopAllTask, isBusy;
	/**
	 * The dialog last opened through this activity. onDismissDialog clears it, and so do the menu
	 * entries that swap the main fragment. onSelectMenu checks its type so the same dialog is not
	 * stacked twice, and showTopMessage prefers it as the place to show messages.
	 */
	protected EmbeddedDialog currentDialog;

	/**
	 * Created only for drivers in onCreate and null for clients, which is why onStart and onStop
	 * check it for null.
	 */
	protected DriverLocationManager locationManager;
	protected BundleService bundleService;
	/**
	 * Once true, checkReservedOrders stops testing pick times, so at most one reservation is
	 * forced to the current-order screen until setHasReservationOverTime resets it.
	 */
	protected boolean hasReservationOverTime;
	/**
	 * Delay in milliseconds between timer runs: 5000 means one poll every five seconds.
	 */
	protected int timerInterval = 5000;
	LoginOptionDialog loginOptionDialog;
	/**
	 * Pending calendar action. It is set just before requestAccessToCalendar and runs either at
	 * once, when both calendar permissions are already granted, or later from
	 * onRequestPermissionsResult. Each cancelled reservation replaces it, so only the latest one
	 * runs after a pending prompt.
	 */
	protected IEventServiceHandler eventServiceHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment container that selectAssignedOrder searches to find the fragment on screen.
		this.containerId = R.id.container;

		enableSwipeGesture(false);

		// Registers for profile changes so update() can redraw the menu. onDestroy removes the
		// registration, because java.util.Observable keeps a reference to every observer until
		// deleteObserver is called.
		ProfileObservable.getInstance().addObserver(this);
		bundleService = new BundleService(getApplicationContext());
		if (bundleService.isDriver()) {
			locationManager = new DriverLocationManager();

		}

		// Check has order
		String orderId = bundleService.loadHasOrder();
		if (orderId != null) {
			// A local service is used here because the service field is only created in onStart,
			// which runs after onCreate.
			NetworkService service = new NetworkService(getApplicationContext());
			service.loadOrder(orderId, new IServiceResultHandler() {

				@Override
				public void onReceiveResult(ServiceResult serviceResult) {
					if (serviceResult.containsNoError()) {
						final JSONObject order = (JSONObject) serviceResult.getData();

						BundleService bundleService = new BundleService(getApplicationContext());
						bundleService.saveCurrentOrder(order);
						bundleService.saveHasOrder(null);
						int status = BaseOrderUtil.getStatus(order);
						// Status is a set of bit flags. Assigned but not yet accepted opens the
						// offer dialog, and any other status opens the current-order screen. For
						// example, with the ASSIGNED bit set and the ACCEPTED bit clear, the first
						// test passes and showAssignedOrder runs.
						if (((status & Constant.ORDER_STATUS_ASSIGNED) > 0)
								&& ((status & Constant.ORDER_STATUS_ACCEPTED) == 0)) {
							showAssignedOrder();
						} else {
							showCurrentOrder();
						}
					}
				}
			});
		}
	}

	/**
	 * Stops only a player that is playing. An IllegalStateException from a player in a finished
	 * state is swallowed.
	 */
	public void stopSound() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (IllegalStateException e) {
		}
	}

	protected MediaPlayer mediaPlayer;

	/**
	 * Ids of zero or less are ignored. Any previous player is released before a new one is made.
	 * MediaPlayer.create returns null when the resource cannot be played, so start is guarded. On
	 * completion the player resets and releases itself, and the field still refers to it
	 * afterwards.
	 */
	public void playSound(int soundResId) {
		if (soundResId > 0) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
			if (mediaPlayer != null) {
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.reset();
							mp.release();
						} catch (IllegalStateException e) {

						}
					}
				});
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it runs the timer job on
	 * that thread's looper.
	 */
	protected Handler timerHandler = new Handler();
	/**
	 * Scheduling the next run in finally keeps the loop going even when doTimerJob throws,
	 * although the exception still propagates out of this run.
	 */
	protected Runnable doTimerJobRunner = new Runnable() {

		@Override
		public void run() {
			try {
				doTimerJob();
			} finally {
				timerHandler.postDelayed(doTimerJobRunner, timerInterval);
			}
		}
	};

	/**
	 * The first job runs synchronously, right away, and every later one follows timerInterval
	 * after the previous one.
	 */
	protected void startDoTimerJob() {
		LogUtil.d(getClass(), "Start timer job");
		doTimerJobRunner.run();
	}

	/**
	 * Removes the pending run. start() calls this before startDoTimerJob, so only one
	 * self-rescheduling chain exists at a time.
	 */
	protected void endDoTimerJob() {
		LogUtil.d(getClass(), "End timer job");
		timerHandler.removeCallbacks(doTimerJobRunner);
	}

	/**
	 * Nothing happens unless enableReloadOtherOrders is set. Clients poll their current orders,
	 * while drivers poll their own status, their reservations and any newly assigned order.
	 */
	protected void doTimerJob() {
		if (Configuration.getInstance(getApplicationContext()).enableReloadOtherOrders()) {
			if (bundleService.isClient()) {
				checkCurrentOrders();
			} else if (bundleService.isDriver()) {
				checkDriverStatus();
				checkReservedOrders();
				loadMyAssignedOrder();
			}
		}
	}

	/**
	 * Resolves the id of the payment type with code credit_card, loads its payment means, and
	 * stores the first item whose is_default is "1". The stored default is cleared first, so a
	 * list with no default leaves it null, and a non-array result also clears it. On a service
	 * error the stored card stays unchanged. Needs the service field, so it must run after
	 * onStart.
	 */
	public void loadDefaultPayment() {
		String cardPaymentTypeId = JSONUtil.getString(bundleService.loadPaymentTypeByCode("credit_card"), "id");
		service.loadPaymentMeans(cardPaymentTypeId, new IServiceResultHandler() {

			@Override
			public void onReceiveResult(ServiceResult serviceResult) {
				if (serviceResult.containsNoError()) {
					Object object = serviceResult.getData();
					if (object instanceof JSONArray) {
						JSONArray jsonArray = (JSONArray) object;
						List<JSONObject> result = JSONUtil.convertJSONArray(jsonArray);
						bundleService.saveDefaultCreditCard(null);
						for (JSONObject item : result) {
							String isDefault = JSONUtil.getString(item, "is_default");
							if ("1".equals(isDefault)) {
								bundleService.saveDefaultCreditCard(item);
								return;
							}
						}
					} else {
						bundleService.saveDefaultCreditCard(null);
					}
				}
			}
		});
	}

	/**
	 * Created in onStart, so every method that uses it must run after onStart.
	 */
	protected NetworkService service;

	/**
	 * Saves the driver status and updates the drawer row. The cast holds because reloadMenu always
	 * builds a MenuAdapter.
	 */
	private void checkDriverStatus() {
		if (!busyCheckDriverStatus) {
			busyCheckDriverStatus = true;
			service.loadDriverStatus(new IServiceResultHandler() {

				@Override
				public void onReceiveResult(ServiceResult serviceResult) {
					if (serviceResult.containsNoError()) {
						JSONObject result = (JSONObject) serviceResult.getData();
						String status = JSONUtil.getString(result, "status");
						bundleService.saveDriverStatus(status);
						if (adapter != null) {
							((MenuAdapter) adapter).updateDriverStatus(status);
						}
					}
					busyCheckDriverStatus = false;
				}
			});
		}
	}

	public void updateDriverStatus(String status) {
		if (adapter != null) {
			((MenuAdapter) adapter).updateDriverStatus(status);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called by ProfileObservable when the profile changes, so the drawer rows redraw with the new
	 * data.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Compares each stored current order with a fresh server copy. A status change shows a top
	 * message, and a cancelled reservation is also removed from the calendar. Skipped when
	 * isPusherEnabled is true or a load or check is still running. After dispatching,
	 * loadCurrentOrders refreshes the stored list, and that response may arrive before or after
	 * the per-order ones.
	 */
	protected void checkCurrentOrders() {
		if (!Configuration.getInstance(getApplicationContext()).isPusherEnabled() && !busyCheckCurrent
				&& !busyLoadCurrent) {
			busyCheckCurrent = true;
			// Captured by the callbacks below so they all use this one instance.
			final BundleService bundleService = new BundleService(getApplicationContext());
			List<JSONObject> orders = bundleService.loadCurrentOrders();
			for (final JSONObject order : orders) {
				String orderId = JSONUtil.getString(order, "id");

				service.loadOrder(orderId,
						new IServiceResultHandler() {

							@Override
							public void onReceiveResult(ServiceResult serviceResult) {
								if (serviceResult.containsNoError()) {
									final JSONObject loadedOrder = (JSONObject) serviceResult.getData();

									// Any non-empty settings object that comes with an order
									// overwrites the stored settings.
									JSONObject settings = JSONUtil.getJSONObject(loadedOrder, "settings");
									if (settings != null && settings.length() > 0) {
										bundleService.saveSettings(settings);
									}
									// Only a changed status produces a message, so repeated ticks
									// do not alert again for a status already seen.
									if (!BaseOrderUtil.isEqualStatus(loadedOrder, order)) {
										if (BaseOrderUtil.isCancelled(loadedOrder) && BaseOrderUtil.isReservation(loadedOrder)) {
											// The handler is set before the request so
											// requestAccessToCalendar can run it at once when
											// permission already exists, or later from
											// onRequestPermissionsResult.
											eventServiceHandler = new IEventServiceHandler() {
												@Override
												public void onCalendarPermissionGranted() {
													EventService.removeOrderFromCalendar(JSONUtil.getString(loadedOrder, "id"),
															getApplicationContext());
												}
											};
											requestAccessToCalendar();
										}
										showTopMessage(loadedOrder);
									}
								}
							}
						});
			}
			busyCheckCurrent = false;
			loadCurrentOrders();
		}
	}

	/**
	 * Picks where the message appears: the open dialog first, then the main fragment's view, then
	 * the activity itself. When the client current-order dialog or the driver current-order
	 * fragment already shows this same order, the message is suppressed.
	 */
	protected void showTopMessage(final JSONObject order) {
		if (currentDialog != null) {
			BaseFragment fragment = currentDialog.getFragment();
			if (fragment instanceof OrderCurrentClientFragment) {
				BundleService bundleService = new BundleService(getApplicationContext());
				final JSONObject currentOrder = bundleService.loadCurrentOrder();

				if (!BaseOrderUtil.isSameOrder(currentOrder, order)) {
					currentDialog.showTopMessage(order);
				}
			} else {
				currentDialog.showTopMessage(order);
			}
		} else if (rightFragment != null) {
			if (rightFragment instanceof OrderCurrentDriverFragment) {
				BundleService bundleService = new BundleService(getApplicationContext());
				final JSONObject currentOrder = bundleService.loadCurrentOrder();

				if (!BaseOrderUtil.isSameOrder(currentOrder, order)) {
					BaseOrderUtil.showTopMessage(order, getApplicationContext(),
							rightFragment.getView(), BaseSideActivity.this);
				}
			} else {
				BaseOrderUtil.showTopMessage(order, getApplicationContext(),
						rightFragment.getView(), BaseSideActivity.this);
			}
		} else {
			BaseOrderUtil.showTopMessage(order, BaseSideActivity.this, BaseSideActivity.this);
		}
	}

	/**
	 * Replaces the stored current orders with the server list. Data that is not an array is stored
	 * as an empty array, and a service error leaves the stored list unchanged. Skipped while a
	 * check is dispatching.
	 */
	protected void loadCurrentOrders() {
		if (!busyLoadCurrent && !busyCheckCurrent) {
			busyLoadCurrent = true;
			service.loadCurrentOrder(new IServiceResultHandler() {
				@Override
				public void onReceiveResult(ServiceResult serviceResult) {
					if (serviceResult.containsNoError()) {
						Object data = serviceResult.getData();
						if (data instanceof JSONArray) {
							JSONArray currentOrders = (JSONArray) serviceResult.getData();
							bundleService.saveCurrentOrders(currentOrders);
						} else {
							bundleService.saveCurrentOrders(new JSONArray());
						}
					}
					busyLoadCurrent = false;
				}
			});
		}
	}

	/**
	 * Lets other screens re-arm, or switch off, the over-pick-time check in checkReservedOrders.
	 */
	public void setHasReservationOverTime(boolean hasReservationOverTime) {
		this.hasReservationOverTime = hasReservationOverTime;
	}

	/**
	 * The driver's reservation version of checkCurrentOrders. In addition, when
	 * forceDriverCancelOverTimeEnabled is set, the first reservation found past its pick time
	 * becomes the current order and opens the driver current-order screen.
	 */
	protected void checkReservedOrders() {
		if (!Configuration.getInstance(getApplicationContext()).isPusherEnabled() && !busyCheckReserved
				&& !busyLoadReserved) {
			busyCheckReserved = true;
			List<JSONObject> orders = bundleService.loadReservedOrders();

			for (final JSONObject order : orders) {
				String orderId = JSONUtil.getString(order, "id");

				service.loadOrder(orderId,
						new IServiceResultHandler() {
							@Override
							public void onReceiveResult(ServiceResult serviceResult) {
								if (serviceResult.containsNoError()) {
									final JSONObject loadedOrder = (JSONObject) serviceResult.getData();
									JSONObject settings = JSONUtil.getJSONObject(loadedOrder, "settings");
									if (settings != null && settings.length() > 0) {
										bundleService.saveSettings(settings);
									}

									if (!BaseOrderUtil.isEqualStatus(loadedOrder, order)) {
										if (BaseOrderUtil.isCancelled(loadedOrder) && BaseOrderUtil.isReservation(loadedOrder)) {
											eventServiceHandler = new IEventServiceHandler() {
												@Override
												public void onCalendarPermissionGranted() {
													EventService.removeOrderFromCalendar(JSONUtil.getString(loadedOrder, "id"),
															getApplicationContext());
												}
											};
											requestAccessToCalendar();
										}
										showTopMessage(loadedOrder);
									}

									if (Configuration.getInstance(getApplicationContext()).forceDriverCancelOverTimeEnabled()) {
										// Check whether the reservation is over its pick time
										if (!hasReservationOverTime) {
											// The pick-time test uses the stored copy of the
											// order, not the freshly loaded one. Once it is true,
											// later responses skip this block.
											hasReservationOverTime = BaseOrderUtil.isOverPickTime(order);
											if (hasReservationOverTime) {
												bundleService.saveCurrentOrder(order);
												selectMenuId(Constant.SCREEN_ID_CURRENT_ORDER_DRIVER);
											}
										}
									}
								}
							}
						});
			}
			busyCheckReserved = false;
			loadReservedOrders();
		}
	}

	/**
	 * Same pattern as loadCurrentOrders: an array replaces the stored reservations, other data
	 * stores an empty array, and an error keeps the old list.
	 */
	protected void loadReservedOrders() {
		if (!busyLoadReserved && !busyCheckReserved) {
			busyLoadReserved = true;
			service.loadMyReservedOrders(new IServiceResultHandler() {

				@Override
				public void onReceiveResult(ServiceResult serviceResult) {
					if (serviceResult.containsNoError()) {
						Object data = serviceResult.getData();
						if (data instanceof JSONArray) {
							JSONArray reservedOrders = (JSONArray) data;
							bundleService.saveReservedOrders(reservedOrders);
						} else {
							bundleService.saveReservedOrders(new JSONArray());
						}
					}
					busyLoadReserved = false;
				}
			});
		}
	}

	/**
	 * Guarded only by its own flag. A returned order that passes isValidAssignedOrder is shown as
	 * a top message.
	 */
	protected void loadMyAssignedOrder() {
		if (!Configuration.getInstance(getApplicationContext()).isPusherEnabled() && !busyLoadAssigned) {
			busyLoadAssigned = true;
			service.loadMyAssignedOrder(new IServiceResultHandler() {

				@Override
				public void onReceiveResult(ServiceResult serviceResult) {
					if (serviceResult.containsNoError()) {
						final JSONObject order = (JSONObject) serviceResult.getData();
						if (BaseOrderUtil.isValidAssignedOrder(order, getApplicationContext())) {
							showTopMessage(order);
						}
					}
					busyLoadAssigned = false;
				}
			});
		}
	}

	/**
	 * The status must be a numeric string, or parseInt throws. The destination is the pickup while
	 * TO_PICK is set and AT_PICK is clear, and the drop-off while STARTED is set and ENDED is
	 * clear. Any other status opens nothing. When no app handles the navigation link, the store
	 * page for that app opens instead.
	 */
	public void toWaze(JSONObject order) {
		LatLng fromLoc = DataUtil.getLocation(JSONUtil.getJSONObject(order, "from_loc"), "lat", "lng");
		LatLng toLoc = DataUtil.getLocation(JSONUtil.getJSONObject(order, "to_loc"), "lat", "lng");
		String status = JSONUtil.getString(order, "status");
		int statusVal = Integer.parseInt(status);
		LatLng loc = null;
		// Choose the pickup or the drop-off location depending on the status
		if ((statusVal & Constant.ORDER_STATUS_TO_PICK) > 0
				&& ((statusVal & Constant.ORDER_STATUS_AT_PICK) == 0)) {
			loc = fromLoc;
		} else if ((statusVal & Constant.ORDER_STATUS_STARTED) > 0
				&& ((statusVal & Constant.ORDER_STATUS_ENDED) == 0)) {
			loc = toLoc;
		}
		if (loc != null) {
			try {
				// Locale.US keeps a decimal point in the coordinates, and %f prints six decimals.
				// For example, 48.8566 becomes "48.856600", where a comma locale would give
				// "48,856600" and break the pair.
				String url = new Formatter(Locale.US).format("waze://?ll=%f,%f&navigate=yes", loc.latitude,
						loc.longitude).toString();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
				startActivity(intent);
			}
		}
	}

	/**
	 * Opens the offer dialog for drivers only; for clients it does nothing.
	 */
	protected void showAssignedOrder() {
		if (bundleService.isDriver()) {
			selectAssignedOrder(bundleService.loadCurrentOrder());
		}
	}

	/**
	 * Does nothing when no current order is stored, and opens the role's current-order screen
	 * otherwise.
	 */
	protected void showCurrentOrder() {
		JSONObject order = bundleService.loadCurrentOrder();
		if (order != null) {
			if (bundleService.isDriver()) {
				selectMenuId(Constant.SCREEN_ID_CURRENT_ORDER_DRIVER);
			} else if (bundleService.isClient()) {
				selectMenuId(Constant.SCREEN_ID_CURRENT_ORDER_CLIENT);
			}
		}
	}

	public void openLink(String link) {
		Uri webPage = Uri.parse(link);
		if (!link.startsWith("http://") && !link.startsWith("https://")) {
			webPage = Uri.parse("http://" + link);
		}
		Intent myIntent = new Intent(Intent.ACTION_VIEW, webPage);
		if (myIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(myIntent);
		}
	}

	/**
	 * Request code for the Account Kit login activity, matched in onActivityResult.
	 */
	final int APP_REQUEST_CODE = 9876;

	/**
	 * The number is kept in a field so callPhone can place the call after the permission grant
	 * arrives in onRequestPermissionsResult.
	 */
	public void call(String phone) {
		phoneNumberToCall = phone;
		final Intent i = new Intent(Intent.ACTION_CALL);
		i.setData(Uri.parse("tel:" + phoneNumberToCall));
		if (ContextCompat.checkSelfPermission(BaseSideActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(BaseSideActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_PHONE_CALL);
		} else {
			startActivity(i);
		}
	}

	/**
	 * The service is recreated on every start and must exist before proceedAccess, since start
	 * calls reloadData, which uses it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		service = new NetworkService(getApplicationContext());
		if (locationManager != null) {
			locationManager.init(this, false, getSupportFragmentManager());
		}
		proceedAccess();
	}

	/**
	 * Hides the whole drawer layout while the login decision is pending, so screen content is not
	 * visible before login.
	 */
	protected void showContentView(boolean show) {
		View drawerLayout = findViewById(R.id.drawer_layout);
		drawerLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Order of steps: show content, drop the login choice, rebuild the menu, select the default
	 * screen, reload data, then restart the timer so only one chain runs.
	 */
	protected void start() {
		showContentView(true);
		if (loginOptionDialog != null) {
			loginOptionDialog.dismiss();
		}
		reloadMenu();
		showDefaultScreen();
		reloadData();
		endDoTimerJob();
		startDoTimerJob();
	}

	/**
	 * When login is required and nobody is logged in, either the login dialog opens directly or,
	 * if passwordless client login is enabled, a client/driver choice appears. Otherwise the app
	 * starts. The content stays hidden until start or showDefaultScreen runs.
	 */
	public void proceedAccess() {
		showContentView(false);
		Configuration configuration = Configuration.getInstance(getApplicationContext());

		if (!new BundleService(getApplicationContext()).isLoggedInUser() && configuration.requiredLoginToAccess()) {
			if (!configuration.passwordLessClientEnabled()) {
				doLogin();
			} else {
				loginOptionDialog = LoginOptionDialog.newInstance(new ILoginOptionHandler() {
					@Override
					public void loginAsClient() {
						// The client path uses phone-number login with a token response, and the
						// result returns to onActivityResult under APP_REQUEST_CODE.
						Intent intent = new Intent(BaseSideActivity.this, AccountKitActivity.class);
						AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
								new AccountKitConfiguration.AccountKitConfigurationBuilder(
										LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
						intent.putExtra("com.facebook.accountkit.sdk.ACCOUNT_KIT_ACTIVITY_CONFIGURATION",
								configurationBuilder.build());
						startActivityForResult(intent, APP_REQUEST_CODE);
					}

					@Override
					public void loginAsDriver() {
						loginOptionDialog.dismiss();
						doLogin();
					}
				});
				loginOptionDialog.show(getSupportFragmentManager());
			}
		} else {
			start();
		}
	}

	/**
	 * Clients load the default card and current orders. Every other role, drivers included, loads
	 * reservations and any assigned order.
	 */
	protected void reloadData() {
		BundleService bundleService = new BundleService(getApplicationContext());
		if (bundleService.isClient()) {
			loadDefaultPayment();
			loadCurrentOrders();
		} else {
			loadReservedOrders();
			loadMyAssignedOrder();
		}
	}

	/**
	 * Stops location updates and the timer. The timer starts again in start(), reached from the
	 * next onStart through proceedAccess.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (locationManager != null) {
			locationManager.clean();
		}
		endDoTimerJob();
		stopAllTask = true;
	}

	@Override
	protected void onDestroy() {
		ProfileObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * Wires the footer links to open the legal and terms pages in WebPageDialog, recorded as
	 * currentDialog. The final reloadMenu needs navigationDrawerFragment and txvCgu, both assigned
	 * above it.
	 */
	@Override
	protected void setupNavigationDrawerFragment(NavigationDrawerFragment fragment) {
		final BaseSideActivity activity = this;
		BundleService bundleService = new BundleService(getApplicationContext());
		bundleService.loadSettings();
		navigationDrawerFragment = fragment;
		View viewFooter = navigationDrawerFragment.getFooter();
		TextView txvLegal = viewFooter.findViewById(R.id.txv_legal);
		txvLegal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = Configuration.getInstance(getApplicationContext()).getLegalUrl();
				currentDialog = WebPageDialog.newInstance(url, activity, activity);
				currentDialog.show(getSupportFragmentManager(), WebPageDialog.class.getName());
			}
		});
		txvCgu = viewFooter.findViewById(R.id.txv_cgu);
		txvCgu.setText(getCguText());
		txvCgu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = Configuration.getInstance(getApplicationContext()).getTermConditionUrl();
				currentDialog = WebPageDialog.newInstance(url, activity, activity);
				currentDialog.show(getSupportFragmentManager(), WebPageDialog.class.getName());
			}
		});
		reloadMenu();
	}

	/**
	 * txvCgu is assigned in setupNavigationDrawerFragment, so reloadMenu, which calls this, must
	 * not run before that setup.
	 */
	public void reloadCguText() {
		txvCgu.setText(getCguText());
	}

	protected abstract String getCguText();

	/**
	 * Builds a new adapter on every call. updateDriverStatus and checkDriverStatus cast it to
	 * MenuAdapter, and changeSelectedMenuColor reads menuList.
	 */
	@Override
	public void reloadMenu() {
		reloadCguText();
		menuList = Menu.loadMenus(getApplicationContext());
		adapter = new MenuAdapter(getApplicationContext(), R.layout.row_menu, menuList);
		navigationDrawerFragment.setMenuAdapter(adapter);
	}

	/**
	 * Data reloads first, then the menu and the default screen are rebuilt for the logged-in user.
	 */
	@Override
	public void loginDidFinished() {
		reloadData();
		reloadMenu();
		showDefaultScreen();
	}

	@Override
	public void logoutDidFinished() {
		reloadMenu();
		showDefaultScreen();
	}

	/**
	 * The server logout is asynchronous, but the local user is cleared right away and
	 * proceedAccess re-checks access without waiting. The device is unregistered once the logout
	 * response arrives, whatever its result.
	 */
	@Override
	public void doLogout() {
		final NetworkService service = new NetworkService(getApplicationContext());
		service.logout(new IServiceResultHandler() {
			@Override
			public void onReceiveResult(ServiceResult serviceResult) {
				service.unregisterDevice();
				LogUtil.d(getClass(), "logout: Clear logged in");
			}
		});
		bundleService.clearLoggedInUser();
		proceedAccess();
	}

	/**
	 * Unregisters the device, clears the stored user, then opens the login dialog through the same
	 * path as a menu choice.
	 */
	@Override
	public void doLogin() {
		NetworkService service = new NetworkService(getApplicationContext());
		service.unregisterDevice();
		LogUtil.d(getClass(), "showLogin: Clear logged in");
		bundleService.clearLoggedInUser();
		selectMenuId(Constant.MENU_ID_LOGIN);
	}

	/**
	 * Dialogs report dismissal here, so the next matching menu choice opens a new dialog instead
	 * of being skipped.
	 */
	@Override
	public void onDismissDialog() {
		currentDialog = null;
	}

	@Override
	public void selectCurrentOrders(String selectedOrderId) {
		currentDialog = CurrentOrderListDialog.newInstance(selectedOrderId, this, this);
		currentDialog.show(getSupportFragmentManager(),
				CurrentOrderListDialog.class.getName());
	}

	@Override
	public void selectReservedOrders(String selectedOrderId) {
		currentDialog = ReservedOrderListDialog.newInstance(selectedOrderId, this, this);
		currentDialog.show(getSupportFragmentManager(),
				ReservedOrderListDialog.class.getName());
	}

	@Override
	public void selectAssignedOrder(JSONObject order) {
		// The shown driver map, if any, waits for the next order once this offer is resolved.
		Fragment shown = getSupportFragmentManager().findFragmentById(containerId);
		currentDialog = OrderAssignedDialog.newInstance(order, this, this,
				shown instanceof IDriverMapHandler ? (IDriverMapHandler) shown : null);
		currentDialog.show(getSupportFragmentManager(),
				OrderAssignedDialog.class.getName());
	}

	/**
	 * Wraps a raw id in a Menu so navigation from code takes the same path as a drawer tap.
	 */
	@Override
	public void selectMenuId(int menuId) {
		BaseMenu menu = new Menu(menuId);
		onSelectMenu(menu);
	}

	/**
	 * Dialog entries open only when currentDialog is not already that type; instanceof is false on
	 * null, so NOTICE and CONTACT_US behave the same as the rest. Fragment entries clear
	 * currentDialog and replace the main content. rightFragment is reset first, so after a dialog
	 * entry or an unknown id it is null, and showTopMessage then uses the dialog or the activity.
	 */
	@Override
	public void onSelectMenu(BaseMenu menu) {
		rightFragment = null;
		switch (menu.getId()) {
			case Constant.MENU_ID_ORDER:
				// MENU_ID_MAP_CLIENT opens the same fragment but first clears the stored order.
				rightFragment = new MapClientFragment();
				currentDialog = null;
				break;
			case Constant.MENU_ID_PROFILE:
				if (currentDialog == null || !(currentDialog instanceof ProfileDialog)) {
					currentDialog = ProfileDialog.newInstance(this, this);
					currentDialog.show(getSupportFragmentManager(), ProfileDialog.class.getName());
				}
				break;
			case Constant.MENU_ID_VEHICLE:
				if (currentDialog == null || !(currentDialog instanceof VehicleListDialog)) {
					currentDialog = VehicleListDialog.newInstance(this, this);
					currentDialog.show(getSupportFragmentManager(), VehicleListDialog.class.getName());
				}
				break;
			case Constant.MENU_ID_PAYMENT:
				if (currentDialog == null || !(currentDialog instanceof CardListDialog)) {
					currentDialog = CardListDialog.newInstance(this, this);
					currentDialog.show(getSupportFragmentManager(), CardListDialog.class.getName());
				}
				break;
			case Constant.MENU_ID_HISTORY:
				if (currentDialog == null || !(currentDialog instanceof OrderHistoryDialog)) {
					currentDialog = OrderHistoryDialog.newInstance(this, this);
					currentDialog.show(getSupportFragmentManager(),
							OrderHistoryDialog.class.getName());
				}
				break;
			case Constant.SCREEN_ID_CURRENT_ORDER_CLIENT:
				if (currentDialog == null || !(currentDialog instanceof OrderCurrentClientDialog)) {
					currentDialog = OrderCurrentClientDialog.newInstance(this, this);
					currentDialog.show(getSupportFragmentManager(), OrderCurrentClientDialog.class.getName());
				}
				break;
			case Constant.MENU_ID_RESERVED_ORDERS:
				if (currentDialog == null || !(currentDialog instanceof ReservedOrderListDialog)) {
					currentDialog = ReservedOrderListDialog.newInstance(this, this);
					currentDialog.show(getSupportFragmentManager(),
							ReservedOrderListDialog.class.getName());
				}
				break;
			case Constant.MENU_ID_CURRENT_ORDERS:
				if (currentDialog == null || !(currentDialog instanceof CurrentOrderListDialog)) {
					currentDialog = CurrentOrderListDialog.newInstance(this, this);
					currentDialog.show(getSupportFragmentManager(),
							CurrentOrderListDialog.class.getName());
				}
				break;
			case Constant.MENU_ID_NOTICE:
				if (!(currentDialog instanceof NoticeListDialog)) {
					currentDialog = NoticeListDialog.newInstance(this, this);
					currentDialog.show(getSupportFragmentManager(), NoticeListDialog.class.getName());
				}
				break;
			case Constant.MENU_ID_SHARE:
				if (currentDialog == null || !(currentDialog instanceof ShareDialog)) {
					currentDialog = ShareDialog.newInstance(this, this);
					currentDialog.show(getSupportFragmentManager(), ShareDialog.class.getName());
				}
				break;
			case Constant.MENU_ID_RATING:
				if (currentDialog == null || !(currentDialog instanceof RatingDialog)) {
					currentDialog = RatingDialog.newInstance(this, this);
					currentDialog.show(getSupportFragmentManager(), RatingDialog.class.getName());
				}
				break;
			case Constant.MENU_ID_CONTACT_US:
				if (!(currentDialog instanceof ContactUsDialog)) {
					currentDialog = ContactUsDialog.newInstance(this, this);
					currentDialog.show(getSupportFragmentManager(), ContactUsDialog.class.getName());
				}
				break;
			case Constant.MENU_ID_DRIVER:
				if (currentDialog == null || !(currentDialog instanceof DriverListDialog)) {
					currentDialog = DriverListDialog.newInstance(this, this);
					currentDialog.show(getSupportFragmentManager(),
							DriverListDialog.class.getName());
				}
				break;
			case Constant.SCREEN_ID_CURRENT_ORDER_DRIVER:
				rightFragment = new OrderCurrentDriverFragment();
				currentDialog = null;
				break;
			case Constant.MENU_ID_DASHBOARD:
				if (currentDialog == null || !(currentDialog instanceof DashboardDialog)) {
					currentDialog = DashboardDialog.newInstance(this, this);
					currentDialog.show(getSupportFragmentManager(),
							DashboardDialog.class.getName());
				}
				break;
			case Constant.MENU_ID_LOGOUT:
				// Logs out first, then forgets the tracked dialog.
				doLogout();
				currentDialog = null;
				break;
			case Constant.MENU_ID_LOGIN:
				if (currentDialog == null || !(currentDialog instanceof LoginDialog)) {
					currentDialog = LoginDialog.newInstance(this, this);
					currentDialog.show(getSupportFragmentManager(), LoginDialog.class.getName());
				}
				break;
			case Constant.SCREEN_ID_RETURN_ORDER:
				if (currentDialog == null || !(currentDialog instanceof ReturnOrderDialog)) {
					currentDialog = ReturnOrderDialog.newInstance(null, this, this);
					currentDialog.show(getSupportFragmentManager(), ReturnOrderDialog.class.getName());
				}
				break;
			case Constant.SCREEN_ID_WAIT_DRIVER:
				// Unlike the other entries, this one always opens a new dialog without checking
				// the type of the current one.
				currentDialog = OrderWaitDriverDialog.newInstance(this, this, null);
				currentDialog.show(getSupportFragmentManager(),
						OrderWaitDriverDialog.class.getName());
				break;
			case Constant.MENU_ID_MAP_CLIENT:
				bundleService.saveOrder(null);
				rightFragment = new MapClientFragment();
				currentDialog = null;
				break;
			case Constant.MENU_ID_MAP_DRIVER:
				bundleService.saveOrder(null);
				rightFragment = new MapDriverFragment();
				currentDialog = null;
				break;
		}

		// Every new fragment gets both handlers. Only the two map fragments and the driver
		// current-order fragment are placed in the container.
		if (rightFragment != null) {
			rightFragment.setMenuHandler(BaseSideActivity.this);
			rightFragment.setAuthHandler(BaseSideActivity.this);
		}
		if (rightFragment instanceof MapClientFragment
				|| rightFragment instanceof MapDriverFragment
				|| rightFragment instanceof OrderCurrentDriverFragment) {
			rightFragment.setAuthHandler(this);
			rightFragment.setMenuHandler(this);
			replaceFragment(rightFragment);
		}
	}

	/**
	 * Dispatches on the request code. Auth and menu results arrive as the int extras "action" and
	 * "menu_id", each defaulting to 0 when absent, so a missing menu id passes 0 to selectMenuId.
	 * A null data intent is ignored in all three cases.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case IAuthHandler.AUTH_REQUEST_CODE:
				if (data != null) {
					int action = data.getIntExtra("action", 0);
					switch (action) {
						case IAuthHandler.DO_LOGIN:
							doLogin();
							break;
						case IAuthHandler.LOGIN_DID_FINISHED:
							loginDidFinished();
							break;
						case IAuthHandler.DO_LOGOUT:
							doLogout();
							break;
						case IAuthHandler.LOGOUT_DID_FINISHED:
							logoutDidFinished();
							break;
					}
				}
				break;
			case IMenuHandler.MENU_REQUEST_CODE:
				if (data != null) {
					int menuId = data.getIntExtra("menu_id", 0);
					selectMenuId(menuId);
				}
				break;
			case APP_REQUEST_CODE:
				if (data != null) {
					AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
					loginByFBToken(loginResult);
				}
				break;
		}
	}


	/**
	 * An error shows a toast, a cancellation does nothing, and a token triggers a server login. On
	 * success the option dialog closes, the user is saved, an incomplete client profile prompts an
	 * edit, and start() runs at once rather than after the alert closes.
	 */
	protected void loginByFBToken(AccountKitLoginResult loginResult) {
		if (loginResult.getError() != null) {
			AccountKitError error = loginResult.getError();
			showToast(error.toString());
			LogUtil.d(getClass(), "FacebookAccountKit: Error: " + error.toString());
		} else if (!loginResult.wasCancelled()) {
			if (loginResult.getAccessToken() != null) {
				String accountId = loginResult.getAccessToken().getAccountId();
				String token = loginResult.getAccessToken().getToken();
				service.loginByToken(token, accountId, new IServiceResultHandler() {
					@Override
					public void onReceiveResult(final ServiceResult serviceResult) {
						if (serviceResult.containsError()) {
							showAlert(serviceResult.toString());
						} else {
							if (loginOptionDialog != null) {
								loginOptionDialog.dismiss();
							}
							JSONObject user = (JSONObject) serviceResult.getData();
							BundleService bundleService = new BundleService(getApplicationContext());
							bundleService.saveLoggedInUser(user);

							if (DataUtil.isClientProfileNotCompleted(JSONUtil.getJSONObject(user, "profile"))) {
								showAlert(getString(R.string.ask_for_edit_profile),
										new IAlertHandler() {
											@Override
											public void onClose() {
												new BundleService(getApplicationContext()).saveNeedEditProfile(true);
												// Calls the int overload, so 0 is the first adapter
												// position, not a menu id.
												onSelectMenu(0);
											}
										});
							}
							start();
						}
					}
				});
			}
		}
	}

	/**
	 * Filled by reloadMenu; its size bounds the loop in changeSelectedMenuColor.
	 */
	List<BaseMenu> menuList;

	/**
	 * position is an index into the current adapter.
	 */
	@Override
	public void onSelectMenu(int position) {
		BaseMenu menu = adapter.getItem(position);
		onSelectMenu(menu);
	}

	/**
	 * Marks only the item at position as selected: with position 2 of 5 items, item 2 is true and
	 * the other four are false.
	 */
	protected void changeSelectedMenuColor(int position) {
		for (int i = 0; i < menuList.size(); i++) {
			BaseMenu menu = adapter.getItem(i);
			menu.setSelected(i == position);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Highlights the row and hides the keyboard before routing, so a dialog that opens does not
	 * sit under the keyboard.
	 */
	@Override
	public void onNavigationDrawerMenuSelected(int position) {
		changeSelectedMenuColor(position);
		hideSoftKeyboard();
		onSelectMenu(position);
	}

	/**
	 * Undoes the hiding done by proceedAccess and selects the default drawer position taken from
	 * Menu.
	 */
	@Override
	public void showDefaultScreen() {
		showContentView(true);
		int position = Menu.getDefaultMenuPosition(getApplicationContext());
		navigationDrawerFragment.selectItem(position);
	}

	/**
	 * Both calendar permissions are asked for in one prompt, and the answer returns to
	 * onRequestPermissionsResult with REQUEST_CODE_CALENDER_PERMISSION.
	 */
	public void requestAccessToCalendar() {
		// Permissions are requested when READ or WRITE is denied. Only when both are granted does
		// the pending handler run directly.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
					REQUEST_CODE_CALENDER_PERMISSION);
		} else {
			if (eventServiceHandler != null) {
				eventServiceHandler.onCalendarPermissionGranted();
			}
		}
	}

	/**
	 * Places the call to the number saved by call(). Nothing happens when CALL_PHONE is still not
	 * granted.
	 */
	protected void callPhone() {
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumberToCall));
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
		} else {
			startActivity(callIntent);
		}
	}

	/**
	 * For the calendar code, both results must be granted, and their order matches the request:
	 * READ first, then WRITE. An empty result, as when the prompt is interrupted, runs nothing.
	 * For the phone code, only the first result is checked.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_CODE_CALENDER_PERMISSION:
				if (grantResults.length == 2
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					if (eventServiceHandler != null) {
						eventServiceHandler.onCalendarPermissionGranted();
					}
				}
				break;
			case REQUEST_CODE_PHONE_CALL:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					callPhone();
				}
				break;
		}
	}
}
