/*
 * Gives the app its settings through one shared instance tied to the application context. Server
 * addresses come from string resources, and the sound and logo from fixed resource ids. Every
 * other getter loads the stored config JSON anew through loadConfig and reads one key. Switches go
 * through isEnabled, numbers go through loadNumber, which applies a default when the key is empty,
 * and page paths go through getPageUrl, which joins them to the root or REST address.
 */
package com.bb.vtc.util;

import android.content.Context;

import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;

import org.json.JSONObject;

/**
 * The server address comes from res/values/settings.xml. Everything else is read, on each call,
 * from the config the server sent and BundleService.saveConfig stored, so a new config takes
 * effect without a rebuild. A switch may arrive as true/false or "1"/"0"; a missing one is off.
 */
public class Configuration implements IConfiguration {
  /**
   * Replaced by getInstance whenever it is called with a different application context; the method
   * is synchronized, so two threads cannot build two instances at once.
   */
  private static Configuration instance;

  private final Context context;

  private Configuration(Context context) {
    this.context = context;
  }

  /**
   * Keeps the application context. A new one (a new Application object) replaces the instance.
   */
  public static synchronized Configuration getInstance(Context context) {
    Context appContext = context.getApplicationContext();
    // Comparing against the application context, not the caller's activity, keeps one instance
    // across all activities of the same process.
    if (instance == null || instance.context != appContext) {
      instance = new Configuration(appContext);
    }
    return instance;
  }

  private JSONObject loadConfig() {
    // A BundleService is made on each call and nothing is cached here, so each getter reads
    // whatever loadConfig returns at that moment.
    return new BundleService(context).loadConfig();
  }

  private boolean isEnabled(String key) {
    // Trace: Boolean true gives true; the strings "1", "true" or "TRUE" give true; "0", "false" or
    // "yes" give false; a null value becomes the text "null" and gives false.
    Object value = JSONUtil.get(loadConfig(), key);
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    String text = String.valueOf(value);
    return "1".equals(text) || "true".equalsIgnoreCase(text);
  }

  private long loadNumber(String key, long defaultValue) {
    String value = JSONUtil.getString(loadConfig(), key);
    // An empty or missing value gives defaultValue, e.g. no start_searching_address_chars_number
    // key yields 3; any other text goes to StringUtil.getLong.
    return StringUtil.isNullOrEmpty(value) ? defaultValue : StringUtil.getLong(value);
  }

  @Override
  public String getRestUrl() {
    return context.getString(R.string.server_rest_url);
  }

  @Override
  public String getRootUrl() {
    return context.getString(R.string.server_root_url);
  }

  /**
   * A full http(s) URL is returned as it is. A relative path, with or without a leading "/", is
   * joined to the REST URL when isService is true, else to the root URL.
   */
  @Override
  public String getPageUrl(String page, boolean isService) {
    // Example: page "terms" with isService false gives the root URL plus "/terms", and "/terms"
    // gives the same, so no double slash arises.
    if (page.startsWith("http://") || page.startsWith("https://")) {
      return page;
    }
    String baseUrl = isService ? getRestUrl() : getRootUrl();
    return page.startsWith("/") ? baseUrl + page : baseUrl + "/" + page;
  }

  @Override
  public String getLegalUrl() {
    return getPageUrl(JSONUtil.getString(loadConfig(), Constant.KEY_PAGE_LEGAL), false);
  }

  @Override
  public String getTermConditionUrl() {
    return getPageUrl(JSONUtil.getString(loadConfig(), Constant.KEY_PAGE_TERM_CONDITION), false);
  }

  @Override
  public String getGoogleMapApiKey() {
    return JSONUtil.getString(loadConfig(), Constant.KEY_GOOGLE_API_MAP_KEY);
  }

  @Override
  public String getGooglePlacesAPIKey() {
    return JSONUtil.getString(loadConfig(), Constant.KEY_GOOGLE_API_KEY);
  }

  @Override
  public String getStripeKey() {
    return JSONUtil.getString(loadConfig(), Constant.KEY_STRIPE_KEY);
  }

  @Override
  public int getNewOrderSoundResource() {
    // Fixed resource, not read from the config.
    return R.raw.new_order;
  }

  @Override
  public int getIntroRes() {
    return R.mipmap.logo;
  }

  /**
   * In meters. 0 (the default) turns the distance check off.
   */
  @Override
  public long minDistanceToPickPlace() {
    // BaseOrderUtil.isFarFromPickPlace returns false for any value of 0 or below, so a missing key
    // switches the distance check off.
    return loadNumber(Constant.KEY_MIN_DISTANCE_TO_AT_PICK, 0);
  }

  @Override
  public int startSearchingAddressCharsNumber() {
    return (int) loadNumber("start_searching_address_chars_number", 3);
  }

  @Override
  public JSONObject getPusherConfig() {
    // A nested object in the config; getPusherAppKey and getPusherCluster read their keys from it,
    // and each call loads the config again.
    return JSONUtil.getJSONObject(loadConfig(), Constant.KEY_PUSHER);
  }

  @Override
  public String getPusherAppKey() {
    return JSONUtil.getString(getPusherConfig(), Constant.KEY_APP_KEY);
  }

  @Override
  public String getPusherCluster() {
    return JSONUtil.getString(getPusherConfig(), Constant.KEY_CLUSTER);
  }

  @Override
  public boolean isPusherEnabled() {
    return isEnabled(Constant.KEY_PUSHER_ENABLED);
  }

  @Override
  public boolean filterAddressEnabled() {
    return isEnabled(Constant.KEY_FILTER_ADDRESS_ENABLED);
  }

  @Override
  public boolean isClientRegisterActivationEnabled() {
    return isEnabled(Constant.KEY_CLIENT_REGISTER_ACTIVATION_ENABLED);
  }

  @Override
  public boolean paymentEnabled() {
    return isEnabled(Constant.KEY_PAYMENT_CONFIG);
  }

  @Override
  public boolean validateCardEnabled() {
    // Switches from here on write their config key inline rather than using a Constant, but are
    // read the same way through isEnabled.
    return isEnabled("validate_card_enabled");
  }

  @Override
  public boolean waitingEnabled() {
    return isEnabled("waiting_enabled");
  }

  @Override
  public boolean supportReturnTrip() {
    return isEnabled("support_return_trip");
  }

  @Override
  public boolean supportOneWaitCounter() {
    return isEnabled("support_one_wait_counter");
  }

  @Override
  public boolean checkAcceptanceOver() {
    return isEnabled("check_acceptance_over");
  }

  @Override
  public boolean vehicleMovingEnabled() {
    return isEnabled("vehicle_moving_enabled");
  }

  @Override
  public boolean enableReloadOtherOrders() {
    return isEnabled("enable_reload_other_orders");
  }

  @Override
  public boolean driverTrackingEnabled() {
    return isEnabled("driver_tracking_enabled");
  }

  @Override
  public boolean forceDriverCancelOverTimeEnabled() {
    return isEnabled("force_driver_cancel_over_time_enabled");
  }

  @Override
  public boolean enableCreateReturnWhenMakeOrder() {
    return isEnabled("enable_create_return_when_make_order");
  }

  @Override
  public boolean passwordLessClientEnabled() {
    return isEnabled("password_less_client_enabled");
  }

  @Override
  public boolean passwordLessDriverEnabled() {
    return isEnabled("password_less_driver_enabled");
  }

  @Override
  public boolean passwordLessEnabled() {
    return isEnabled("password_less_enabled");
  }

  @Override
  public boolean enableInAppNotification() {
    return isEnabled("enable_in_app_notification");
  }

  @Override
  public boolean addOrderToCalendarEnabled() {
    return isEnabled("add_order_to_calendar_enabled");
  }

  @Override
  public boolean allowAtPickBeforePickTime() {
    return isEnabled("allow_at_pick_before_pick_time");
  }

  @Override
  public boolean enableClosestVehicleType() {
    return isEnabled("enable_closest_vehicle_type");
  }

  @Override
  public boolean requiredLoginToAccess() {
    // AccountTest turns this on with the string "1" to make the app demand a login at start.
    return isEnabled("required_login_to_access");
  }

  @Override
  public boolean enableChooseDriver() {
    return isEnabled("enable_choose_driver");
  }

  @Override
  public boolean invoiceAlertEnabled() {
    return isEnabled("invoice_alert_enabled");
  }
}
