/*
 * Keeps the app's local state as keyed entries through the inherited store and load methods, with
 * structured data kept as JSON objects and arrays. Several getters read from the single "config"
 * entry: its "settings" object gives booking windows, distances, units and wait or cancel limits,
 * while its "locations", "payment_types", "vehicle_types" and "share_data" parts feed the lookup
 * methods. The "user" entry is changed by read-modify-write through saveLoggedInUser, which also
 * marks it as logged in. Keys for orders and per-order times depend on whether a driver is logged
 * in, so a value is found again only under the same login state in which it was saved.
 */
package com.bb.vtc.service;

import android.content.Context;

import com.bb.corelib.service.BaseBundleService;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleService extends BaseBundleService {
    public BundleService(Context context) {
        super(context);
    }

    public void saveNeedEditProfile(boolean needEditProfile){
        store(needEditProfile, "need_edit_profile");
    }

    public boolean needEditProfile() {
        return loadBoolean("need_edit_profile");
    }

    public void saveTimeShift(long timeShift) {
        store(timeShift, "time_shift");
    }

    public long loadTimeShift() {
        return loadLong("time_shift");
    }

    public void saveTourDeRole(JSONArray tourDeRole) {
        store(tourDeRole, "tour_de_role");
    }

    public List<JSONObject> loadTourDeRole() {
        JSONArray dataArray = loadJSONArray("tour_de_role");
        return JSONUtil.convertJSONArray(dataArray);
    }

    public boolean isAlreadyShowInvoiceAlert(){
        return loadBoolean("already_show_invoice_alert");
    }

    public void saveAlreadyShowInvoiceAlert(boolean alreadyShowInvoiceAlert){
        store(alreadyShowInvoiceAlert, "already_show_invoice_alert");
    }

    /**
     * Drivers get their own flag: a driver reads and writes "not_first_add_calendar_driver", and
     * anyone else reads and writes "not_first_add_calendar". isDriver is checked on every call, so
     * the key follows the profile stored at that moment.
     */
    private String buildNotFirstAddCalendarKey() {
        String key = "not_first_add_calendar";
        if (isDriver()) {
            key = String.format("%s_driver", key);
        }
        return key;
    }

    public void saveNotFirstAddCalendar(boolean notFirstAddCalendar){
        String key = buildNotFirstAddCalendarKey();
        store(notFirstAddCalendar, key);
    }

    public boolean isNotFirstAddCalendar(){
        String key = buildNotFirstAddCalendarKey();
        return loadBoolean(key);
    }

    public void saveBrandModelData(JSONObject brandModelData){
        store(brandModelData, "brand_model_data");
    }

    public JSONObject loadBrandModelData(){
        return loadJSONObject("brand_model_data");
    }

    public void savePromoCode(JSONObject promoCode){
        store(promoCode, "promo_code");
    }

    public JSONObject loadPromoCode(){
        return loadJSONObject("promo_code");
    }

    /**
     * The date is kept as its millisecond count under a key that is tied to the role and to the
     * id, and loadFreeWaitUntilTime turns that count back into a Date.
     */
    public void saveFreeWaitUntilTime(Date freeWaitUntilTime, String id) {
        String KEY = buildFreeWaitUntilTimeKey(id);
        store(freeWaitUntilTime.getTime(), KEY);
    }

    public Date loadFreeWaitUntilTime(String id) {
        String KEY = buildFreeWaitUntilTimeKey(id);
        long time = loadLong(KEY);
        return new Date(time);
    }

    /**
     * Builds the key in two format steps, first the order key and then the id. A logged-in driver
     * with id "42" gets "order_driver_free_wait_until_time_42", and anyone else gets
     * "order_free_wait_until_time_42".
     */
    public String buildFreeWaitUntilTimeKey(String id) {
        String KEY = "free_wait_until_time";
        KEY = String.format("%s_%s", buildOrderKey(), KEY);
        KEY = String.format("%s_%s", KEY, id);
        return  KEY;
    }

    /**
     * Same layout as buildFreeWaitUntilTimeKey, with "charged_wait_until_time" in the middle. For
     * a non-driver and id "7" the key is "order_charged_wait_until_time_7".
     */
    public String buildChargedWaitUntilTimeKey(String id) {
        String KEY = "charged_wait_until_time";
        KEY = String.format("%s_%s", buildOrderKey(), KEY);
        KEY = String.format("%s_%s", KEY, id);
        return  KEY;
    }

    /**
     * Reads the millisecond count stored by saveAtPickTime under the role-specific key for this
     * order and wraps it in a Date.
     */
    public Date loadAtPickTime(String orderId) {
        String KEY = buildAtPickTimeKey(orderId);
        long time = loadLong(KEY);
        return new Date(time);
    }

    /**
     * A null time stores nothing, so any earlier value for this order stays in place.
     */
    public void saveAtPickTime(Date at_pick_time, String orderId) {
        if (at_pick_time != null) {
            String KEY = buildAtPickTimeKey(orderId);
            long time = at_pick_time.getTime();
            store(time, KEY);
        }
    }

    public Date loadOnwardEndTime(String orderId) {
        String KEY = buildOnwardEndTimeKey(orderId);
        long time = loadLong(KEY);
        return new Date(time);
    }

    /**
     * Same rule as saveAtPickTime: a null end time leaves the stored value for this order
     * untouched.
     */
    public void saveOnwardEndTime(Date onward_end_time, String orderId) {
        if (onward_end_time != null) {
            String KEY = buildOnwardEndTimeKey(orderId);
            long time = onward_end_time.getTime();
            store(time, KEY);
        }
    }

    /**
     * The key becomes "<order key>_at_pick_time_<orderId>", for example
     * "order_driver_at_pick_time_15" for a driver. It must be built under the same login state
     * when saving and when loading.
     */
    private String buildAtPickTimeKey(String orderId) {
        String KEY = "at_pick_time";
        KEY = String.format("%s_%s", buildOrderKey(), KEY);
        KEY = String.format("%s_%s", KEY, orderId);
        return KEY;
    }

    private String buildOnwardEndTimeKey(String orderId) {
        String KEY = "onward_end_time";
        KEY = String.format("%s_%s", buildOrderKey(), KEY);
        KEY = String.format("%s_%s", KEY, orderId);
        return KEY;
    }

    /**
     * Finds the payment type by its id and compares its "code" with "credit_card". The constant is
     * on the left of equals, so an unknown id or a missing code gives false.
     */
    public boolean isPaymentByCard(String payment_type_id) {
        JSONObject payment_type = loadPaymentTypeById(payment_type_id);
        String code = JSONUtil.getString(payment_type, "code");
        return "credit_card".equals(code);
    }

    public void saveCurrentOrders(JSONArray currentOrders) {
        store(currentOrders, "current_orders");
    }

    public List<JSONObject> loadCurrentOrders() {
        JSONArray currentOrders = loadJSONArray("current_orders");
        return JSONUtil.convertJSONArray(currentOrders);
    }

    public void saveReservedOrders(JSONArray reservedOrders) {
        store(reservedOrders, "reserved_orders");
    }

    public List<JSONObject> loadReservedOrders() {
        JSONArray reservedOrders = loadJSONArray("reserved_orders");
        return JSONUtil.convertJSONArray(reservedOrders);
    }

    /**
     * Read-modify-write: the whole config is loaded, its "settings" member is replaced and the
     * config is written back, so other parts of the config are kept.
     */
    public void saveSettings(JSONObject settings) {
        // Put settings into config and save config
        JSONObject config = loadConfig();
        JSONUtil.put(config, "settings", settings);
        saveConfig(config);
    }

    /**
     * Returns null when nothing is stored under the key; otherwise it builds a LatLng from the
     * "lat" and "lng" members that saveLocation wrote.
     */
    private LatLng loadLocation(String key) {
        JSONObject location = loadJSONObject(key);
        LatLng latLng = null;
        if (location != null) {
            double lat = JSONUtil.getDouble(location, "lat");
            double lng = JSONUtil.getDouble(location, "lng");
            latLng = new LatLng(lat, lng);
        }
        return latLng;
    }

    public LatLng loadLastLocation() {
        return loadLocation("last_location");
    }

    public LatLng loadCurrentLocation() {
        return loadLocation("current_location");
    }

    /**
     * A null location stores a null object under the key. Otherwise it stores an object with "lat"
     * and "lng". org.json refuses NaN or infinite doubles with a JSONException, and in that case
     * the exception is printed and nothing is stored.
     */
    private void saveLocation(LatLng location, String key) {
        LogUtil.d(getClass(), "Save location");
        // Save location to last_location
        // Or current location
        if (location == null) {
            JSONObject currentLocation = null;
            store(currentLocation, key);
        }
        else {
            JSONObject currentLocation = new JSONObject();
            try {
                currentLocation.put("lat", location.latitude);
                currentLocation.put("lng", location.longitude);
                store(currentLocation, key);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveCurrentLocation(LatLng curLatLng) {
        LogUtil.d(getClass(), "Save current location");
        if (curLatLng == null) {
            saveLocation(curLatLng, "last_location");
            saveLocation(curLatLng, "current_location");
        }
        // Move current location to last location
        // Save current location to current_location
        LatLng curLatLng1 = loadCurrentLocation();
        saveLocation(curLatLng1, "last_location");
        saveLocation(curLatLng, "current_location");
    }

    public void saveCredentials(JSONObject credentials) {
        store(credentials, "credentials");
    }

    public JSONObject loadCredentials() {
        return loadJSONObject("credentials");
    }

    /**
     * The gateway sits two levels deep in the stored user record, under "payment_gateway" and then
     * "payment_gateway" again.
     */
    public JSONObject loadUserPaymentGateway() {
        JSONObject profile = loadLoggedInUser();
        JSONObject payment_gateway = JSONUtil.getJSONObject(profile, "payment_gateway");
        payment_gateway = JSONUtil.getJSONObject(payment_gateway, "payment_gateway");
        return payment_gateway;
    }

    public void saveDefaultCreditCard(JSONObject defaultCreditCard) {
        store(defaultCreditCard, "default_card");
    }

    public JSONObject loadDefaultCreditCard() {
        return loadJSONObject("default_card");
    }

    /**
     * Starts from the user's stored "address_book" and adds the fixed entries: Home at index 0 if
     * no entry has its sub_type, Work at index 1 if missing, and Other always at the end. A stored
     * [Work] becomes [Home, Work, Other], and an empty list becomes [Home, Work, Other].
     */
    public List<JSONObject> loadAddressBook() {
        List<JSONObject> addressBook;
        addressBook = JSONUtil.getJSONObjectList(loadLoggedInUser(), "address_book");

        // Create extra mandatory addresses
        JSONObject objHome = new JSONObject();
        JSONUtil.put(objHome, "type", Constant.LOCATION_ADDRESS_BOOK);
        JSONUtil.put(objHome, "sub_type", Constant.LOCATION_ADDRESS_BOOK_HOME);
        JSONUtil.put(objHome, "name", context.getString(R.string.home));

        JSONObject objWork = new JSONObject();
        JSONUtil.put(objWork, "type", Constant.LOCATION_ADDRESS_BOOK);
        JSONUtil.put(objWork, "sub_type", Constant.LOCATION_ADDRESS_BOOK_WORK);
        JSONUtil.put(objWork, "name", context.getString(R.string.work));

        JSONObject objOther = new JSONObject();
        JSONUtil.put(objOther, "type", Constant.LOCATION_ADDRESS_BOOK);
        JSONUtil.put(objOther, "sub_type", Constant.LOCATION_ADDRESS_BOOK_OTHER);
        JSONUtil.put(objOther, "name", context.getString(R.string.other_place));

        // Add Home address into address book
        boolean flag = false;
        // Matching is by sub_type only, so a stored Home entry with any name counts as present and
        // no second Home is added.
        for (JSONObject addressItem : addressBook) {
            if (JSONUtil.getString(addressItem, "sub_type")
                    .equals(JSONUtil.getString(objHome, "sub_type"))) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            addressBook.add(0, objHome);
        }

        // Add Work address into address book
        flag = false;
        for (JSONObject addressItem : addressBook) {
            if (JSONUtil.getString(addressItem, "sub_type")
                    .equals(JSONUtil.getString(objWork, "sub_type"))) {
                flag = true;
                break;
            }
        }

        // Index 1 is always valid here, because after the Home step the list holds at least one
        // entry.
        if (!flag) {
            addressBook.add(1, objWork);
        }


        // Add Other place button into address book
        addressBook.add(objOther);

        return addressBook;
    }

    /**
     * The list is converted as given and replaces the user's "address_book". It is saved through
     * saveLoggedInUser, which also sets "is_logged_in".
     */
    public void saveAddressBook(List<JSONObject> addressBook) {
        JSONObject loggedInUser = loadLoggedInUser();
        JSONArray jsonAddressBook = JSONUtil.convertJSONList(addressBook);
        JSONUtil.put(loggedInUser, "address_book", jsonAddressBook);
        saveLoggedInUser(loggedInUser);
    }

    /**
     * The boolean is joined into the key by string concatenation, so the two cases are kept apart
     * as "order_list_true" and "order_list_false".
     */
    public JSONObject loadOrderList(boolean hasCurrentOrder) {
        String KEY = "order_list_" + hasCurrentOrder;
        return loadJSONObject(KEY);
    }

    public void saveOrderList(JSONObject orderList, boolean hasCurrentOrder) {
        String KEY = "order_list_" + hasCurrentOrder;
        store(orderList, KEY);
    }

    public boolean isSimulateLocation() {
        return loadBoolean("simulate_location");
    }

    public void saveSimulateLocation(boolean isSimulated) {
        store(isSimulated, "simulate_location");
    }

    public boolean isRememberMe() {
        return loadBoolean("remember_me");
    }

    public void saveRememberMe(boolean isRemember) {
        store(isRemember, "remember_me");
    }

    /**
     * The stored flag is inverted: it records that the first move has happened, so isFirstMapMove
     * gives false after this call.
     */
    public void clearFirstMapMove() {
        store(true, "not_first_map_move");
    }

    public boolean isFirstMapMove() {
        return !loadBoolean("not_first_map_move");
    }

    public void saveRegisterUser(JSONObject registerUser) {
        store(registerUser, "register_user");
    }

    /**
     * Never returns null: when nothing is stored, a new empty object is returned, and it is not
     * written back.
     */
    public JSONObject loadRegisterUser() {
        JSONObject registerUser = loadJSONObject("register_user");
        if (registerUser == null) {
            registerUser = new JSONObject();
        }
        return registerUser;
    }

    /**
     * The setting is stored as a string of minutes. Any value that Integer.parseInt rejects with
     * NumberFormatException, such as "15.5", leaves the result at 0.
     */
    public int loadSoonestReservationTime() {
        String minutes = JSONUtil.getString(loadSettings(), "soonest_reservation_time");
        int minimumBookingTime = 0;
        try {
            minimumBookingTime = Integer.parseInt(minutes);
        } catch  (NumberFormatException e) {

        }
        return minimumBookingTime;
    }

    public int loadLatestReservationTime() {
        String minutes = JSONUtil.getString(loadSettings(), "latest_reservation_time");
        int maximumBookingTime = 0;
        try {
            maximumBookingTime = Integer.parseInt(minutes);
        } catch  (NumberFormatException e) {

        }
        return maximumBookingTime;
    }

    /**
     * The setting is parsed as a decimal and multiplied by 1000, and the cast then drops the
     * fraction: "2.5" gives 2500 and "0.0125" gives 12. A value Double.parseDouble rejects gives
     * 0.
     */
    public int loadDistanceMax() {
        String distanceMax = JSONUtil.getString(loadSettings(), "distance_max");
        int distanceMaxInt = 0;
        try {
            double distanceMaxDouble = Double.parseDouble(distanceMax) * 1000;
            distanceMaxInt = (int) distanceMaxDouble;
        } catch  (NumberFormatException e) {

        }
        return distanceMaxInt;
    }

    /**
     * Same conversion as loadDistanceMax: "0.3" becomes 300, and an unparseable value becomes 0.
     */
    public int loadDistanceMin() {
        String distanceMin = JSONUtil.getString(loadSettings(), "distance_min");
        int distanceMinInt = 0;
        try {
            double distanceMinDouble = Double.parseDouble(distanceMin) * 1000;
            distanceMinInt = (int) distanceMinDouble;
        } catch  (NumberFormatException e) {

        }
        return distanceMinInt;
    }

    /**
     * Checks the airport list first and then the station list, returning true on the first id
     * match. addressId is the receiver of equals, so it must not be null.
     */
    public boolean isAirportOrStation(String addressId) {
        // Airports are location type "2"
        List<JSONObject> airports = loadLocations(Constant.LOCATION_AIRPORT);
        for (JSONObject airport : airports) {
            String id = JSONUtil.getString(airport, "id");
            if (addressId.equals(id)) {
                return true;
            }
        }

        // Stations are location type "1"
        List<JSONObject> stations = loadLocations(Constant.LOCATION_STATION);
        for (JSONObject station : stations) {
            String id = JSONUtil.getString(station, "id");
            if (addressId.equals(id)) {
                return true;
            }
        }

        return false;
    }

    public String loadTimeUnit() {
        return JSONUtil.getString(loadSettings(), "time_unit");
    }

    public String loadCurrencySymbol() {
        return JSONUtil.getString(loadSettings(), "currency_symbol");
    }

    public String loadDistanceUnit() {
        return JSONUtil.getString(loadSettings(), "distance_unit");
    }

    /**
     * Picks the settings key from the order's stops. An immediate first stop uses
     * "order_0_free_wait_min". Otherwise a station-departure second stop uses
     * "order_1_depart_airport_station_wait_max", and anything else uses "order_1_free_wait_min".
     * The value is parsed as a long, with 0 when it can't be parsed.
     */
    public long loadFreeWaitMin(String firstStop, String secondStop) {
        String key;
        if (firstStop.equals(Constant.ORDER_TYPE_IMMEDIATE)) {
            key = "order_0_free_wait_min";
        }
        else {
            if (secondStop.equals(Constant.ORDER_TYPE_RESERVATION_STATION_DEPATURE)) {
                key = "order_1_depart_airport_station_wait_max";
            }
            else {
                key = "order_1_free_wait_min";
            }
        }

        JSONObject settings = loadSettings();
        String freeWaitMin = JSONUtil.getString(settings, key);
        long freeWaitMinLong = 0;
        try {
            freeWaitMinLong = Long.parseLong(freeWaitMin);
        } catch  (NumberFormatException e) {

        }
        return freeWaitMinLong;
    }

    /**
     * Only firstStop chooses the key: an immediate order reads "order_0_free_cancel_min" and all
     * others read "order_1_free_cancel_min". secondStop is not read.
     */
    public long loadFreeCacncelMin(String firstStop, String secondStop) {
        String key;
        if (firstStop.equals(Constant.ORDER_TYPE_IMMEDIATE)) {
            key = "order_0_free_cancel_min";
        }
        else {
            key = "order_1_free_cancel_min";
        }

        JSONObject settings = loadSettings();
        String freeCancelMin = JSONUtil.getString(settings, key);
        long freeCancelMinLong = 0;
        try {
            freeCancelMinLong = Long.parseLong(freeCancelMin);
        } catch  (NumberFormatException e) {

        }
        return freeCancelMinLong;
    }

    /**
     * An immediate first stop reads "order_0_charged_wait_min", and every other case reads
     * "order_1_charged_wait_min". The string is parsed as a long, and a value Long.parseLong
     * rejects gives 0.
     */
    public long loadChargedWaitMin(String firstStop, String secondStop) {
        String key;
        if (firstStop.equals(Constant.ORDER_TYPE_IMMEDIATE)) {
            key = "order_0_charged_wait_min";
        }
        else {
            if (secondStop.equals(Constant.ORDER_TYPE_RESERVATION_STATION_DEPATURE)) {
                key = "order_1_charged_wait_min";
            }
            else {
                key = "order_1_charged_wait_min";
            }
        }

        JSONObject settings = loadSettings();
        String chargedWaitMin = JSONUtil.getString(settings, key);
        long chargedWaitMinLong = 0;
        try {
            chargedWaitMinLong = Long.parseLong(chargedWaitMin);
        } catch  (NumberFormatException e) {

        }
        return chargedWaitMinLong;
    }

    public long loadAcceptTimeMax() {
        String strMax = JSONUtil.getString(loadSettings(), "timeout_order_wait_for_accept");
        long acceptTimeMax = 0;
        try {
            acceptTimeMax = Long.parseLong(strMax);
        } catch  (NumberFormatException e) {

        }
        return acceptTimeMax;
    }

    /**
     * The setting is read as an integer and multiplied by 1000, so "3" gives 3000.
     */
    public int loadPickupRadius() {
        return JSONUtil.getIntFromString(loadSettings(), "pick_up_radius") * 1000;
    }

    public JSONObject loadSettings() {
        JSONObject config = loadConfig();
        return JSONUtil.getJSONObject(config, "settings");
    }

    public void saveConfig(JSONObject config) {
        store(config, "config");
    }

    public JSONObject loadConfig() {
        return loadJSONObject("config");
    }

    /**
     * Returns the options for one login type from the config's "share_data" object, keyed by the
     * loginType string.
     */
    public JSONObject loadShareData(String loginType) {
        JSONObject options = JSONUtil.getJSONObject(loadConfig(), "share_data");
        return JSONUtil.getJSONObject(options, loginType);
    }

    /**
     * The address-book type returns the list from loadAddressBook, including its added Home, Work
     * and Other entries. Any other type is read from the config's "locations" object under that
     * type string.
     */
    public List<JSONObject> loadLocations(String type) {
        List<JSONObject> addressBook;
        // Location type "6" is the user's address book
        if (type.equals(Constant.LOCATION_ADDRESS_BOOK)) {
            addressBook = loadAddressBook();
        }
        else {
            JSONObject locations = JSONUtil.getJSONObject(loadConfig(), "locations");
            addressBook = JSONUtil.getJSONObjectList(locations, type);
        }

        return addressBook;
    }

    /**
     * Returns the first payment type whose "is_default" is "1". If none is marked, it returns the
     * first entry, and for an empty list it returns null.
     */
    public JSONObject loadDefaultPaymentType() {
        List<JSONObject> paymentTypes = loadPaymentTypes();
        for (JSONObject paymentType : paymentTypes) {
            if (JSONUtil.getString(paymentType, "is_default").equals("1")) {
                return paymentType;
            }
        }

        return paymentTypes.size() > 0 ? paymentTypes.get(0) : null;
    }

    /**
     * A null or empty code returns null before any lookup. Otherwise the first payment type whose
     * "code" matches is returned, or null when none matches.
     */
    public JSONObject loadPaymentTypeByCode(String code) {
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }
        List<JSONObject> paymentTypes = loadPaymentTypes();
        for (JSONObject paymentType : paymentTypes) {
            if (JSONUtil.getString(paymentType, "code").equals(code)) {
                return paymentType;
            }
        }

        return null;
    }

    /**
     * Same scan as loadPaymentTypeByCode, matching on "id" instead.
     */
    public JSONObject loadPaymentTypeById(String id) {
        if (StringUtil.isNullOrEmpty(id)) {
            return null;
        }
        List<JSONObject> paymentTypes = loadPaymentTypes();
        for (JSONObject paymentType : paymentTypes) {
            if (JSONUtil.getString(paymentType, "id").equals(id)) {
                return paymentType;
            }
        }

        return null;
    }

    public List<JSONObject> loadPaymentTypes() {
        JSONObject config = loadConfig();
        return JSONUtil.getJSONObjectList(config, "payment_types");
    }

    public List<JSONObject> loadVehicleTypes() {
        JSONObject config = loadConfig();
        return JSONUtil.getJSONObjectList(config, "vehicle_types");
    }

    /**
     * Linear scan over the config's vehicle types that returns the first whose "id" equals the
     * argument, or null when none does.
     */
    public JSONObject loadVehicleType(String id) {
        List<JSONObject> vehicleTypes = loadVehicleTypes();
        for (JSONObject vehicleType : vehicleTypes) {
            String vehicleTypeId = JSONUtil.getString(vehicleType, "id");
            if (vehicleTypeId.equals(id)) {
                return vehicleType;
            }
        }

        return null;
    }

    /**
     * mapPinIconId names a member of the vehicle type whose value is a path. That path is passed
     * to Configuration.getPageUrl to get the full URL. Returns null when no vehicle type has the
     * id.
     */
    public String loadVehicleTypeIconUrl(String vehicleTypeId, String mapPinIconId) {
        JSONObject vehicleType = loadVehicleType(vehicleTypeId);
        String result = null;

        if (vehicleType != null) {
            String url = JSONUtil.getString(vehicleType, mapPinIconId);
            result = Configuration.getInstance(context).getPageUrl(url, false);
        }
        return result;
    }

    /**
     * Same as the id-based overload, for a caller that already holds the vehicle type object. A
     * null object gives null.
     */
    public String loadVehicleTypeIconUrl(JSONObject vehicleType, String mapPinIconId) {
        String result = null;

        if (vehicleType != null) {
            String url = JSONUtil.getString(vehicleType, mapPinIconId);
            result = Configuration.getInstance(context).getPageUrl(url, false);
        }
        return result;
    }

    /**
     * Counts a missing list as well as an empty one as having no vehicle types.
     */
    public boolean hasNoVehicleTypes() {
        List<JSONObject> vehicleTypes = loadVehicleTypes();
        return vehicleTypes == null || vehicleTypes.size() == 0;
    }

    /**
     * Reads the "is_logged_in" member that saveLoggedInUser sets, and does not check the session
     * id.
     */
    public boolean isNotLoggedIn() {
        JSONObject loggedInUser = loadLoggedInUser();
        return !JSONUtil.getBoolean(loggedInUser, "is_logged_in");
    }

    /**
     * Read-modify-write of the user record. Because it goes through saveLoggedInUser, the record
     * is also marked logged in.
     */
    public void saveDriverStatus(String status) {
        JSONObject loggedInUser = loadLoggedInUser();
        JSONUtil.put(loggedInUser, "status", status);
        saveLoggedInUser(loggedInUser);
    }

    public boolean isOffline() {
        JSONObject loggedInUser = loadLoggedInUser();
        return JSONUtil.getString(loggedInUser, "status").equals(Constant.DRIVER_STATUS_OFFLINE);
    }

    public boolean isBusy() {
        JSONObject loggedInUser = loadLoggedInUser();
        return JSONUtil.getString(loggedInUser, "status").equals(Constant.DRIVER_STATUS_BUSY);
    }

    /**
     * Every update to the user record passes through here, so "is_logged_in" is set to true on
     * each save. This changes the result of isNotLoggedIn and so the order keys.
     */
    public void saveLoggedInUser(JSONObject loggedInUser) {
        JSONUtil.put(loggedInUser, "is_logged_in", true);
        store(loggedInUser, "user");
    }

    public void saveUserProfile(JSONObject profile) {
        JSONObject loggedInUser = loadLoggedInUser();
        JSONUtil.put(loggedInUser, "profile", profile);
        saveLoggedInUser(loggedInUser);
    }

    public JSONObject loadLoggedInUser() {
        return loadJSONObject("user");
    }

    /**
     * The order key is computed from the stored user, so it is built before the user entry is
     * overwritten. That keeps the driver or non-driver choice tied to the user being cleared. The
     * current-order and has-order entries are not touched here.
     */
    public void clearLoggedInUser() {
        // Clear order data
        JSONObject order = null;
        store(order, buildOrderKey());
        // Clear default credit card
        JSONObject defaultCreditCard = null;
        store(defaultCreditCard, "default_card");

        JSONObject loggedInUser = null;
        store(loggedInUser, "user");
    }

    public JSONObject loadUserProfile() {
        return JSONUtil.getJSONObject(loadLoggedInUser(), "profile");
    }

    /**
     * Reads "company" from the top level of the stored user record, not from its "profile".
     */
    public JSONObject loadUserCompanyProfile() {
        JSONObject profile = loadLoggedInUser();
        return JSONUtil.getJSONObject(profile, "company");
    }

    public void setUserProfile(JSONObject profile) {
        JSONObject loggedInUser = loadLoggedInUser();
        JSONUtil.put(loggedInUser, "profile", profile);
        saveLoggedInUser(loggedInUser);
    }

    public JSONObject loadDriverDefaultVehicle() {
        return JSONUtil.getJSONObject(loadLoggedInUser(), "vehicle");
    }

    public void saveDriverDefaultVehicle(JSONObject vehicle) {
        JSONObject loggedInUser = loadLoggedInUser();
        JSONUtil.put(loggedInUser, "vehicle", vehicle);
        saveLoggedInUser(loggedInUser);
    }

    public List<JSONObject> loadUserAddressBook() {
        return JSONUtil.getJSONObjectList(loadLoggedInUser(), "address_book");
    }

    public String loadUserId() {
        return JSONUtil.getString(loadUserProfile(), "id");
    }

    /**
     * Turns a missing session id into an empty string, so callers always get a non-null value. The
     * log shows only whether it is empty, never the id itself.
     */
    public String loadUserSessionId() {
        String sessionId = JSONUtil.getString(loadLoggedInUser(), "session_id");
        if (sessionId == null) {
            sessionId = "";
        }
        LogUtil.d(BundleService.class, "Session id loaded, empty = " + sessionId.isEmpty());
        return sessionId;
    }

    /**
     * Logged in here means a non-empty session id, which is a different test from isNotLoggedIn's
     * "is_logged_in" flag.
     */
    public boolean isLoggedInUser() {
        String sessionId = loadUserSessionId();
        return !StringUtil.isNullOrEmpty(sessionId);
    }

    public String loadDeviceToken() {
        String deviceToken = loadString("device_token");
        LogUtil.d(BundleService.class, "Load device token");
        return deviceToken;
    }

    public void saveDeviceToken(String deviceToken) {
        LogUtil.d(BundleService.class, "Store device token");
        store(deviceToken, "device_token");
    }

    public boolean isBeneficiary() {
        JSONObject loggedInUser = loadUserProfile();
        return Constant.USER_TYPE_BENEFICIARY.equals(JSONUtil.getString(loggedInUser, "user_type"));
    }

    public boolean isClient() {
        JSONObject loggedInUser = loadUserProfile();
        return Constant.USER_TYPE_CLIENT.equals(JSONUtil.getString(loggedInUser, "user_type"));
    }

    public boolean isDriverInCompany() {
        JSONObject loggedInUser = loadUserProfile();
        return Constant.USER_TYPE_DRIVER_IN_COMPANY.equals(JSONUtil.getString(loggedInUser, "user_type"));
    }

    public boolean isAutoEnterpreneur() {
        JSONObject loggedInUser = loadUserProfile();
        return Constant.USER_TYPE_AUTO_ENTERPRENEUR.equals(JSONUtil.getString(loggedInUser, "user_type"));
    }

    public boolean isCompanyAndDriver() {
        JSONObject loggedInUser = loadUserProfile();
        return Constant.USER_TYPE_COMPANY_AND_DRIVER.equals(JSONUtil.getString(loggedInUser, "user_type"));
    }

    public boolean isCompanyNotDriver() {
    	JSONObject loggedInUser = loadUserProfile();
        return Constant.USER_TYPE_COMPANY_NOT_DRIVER.equals(JSONUtil.getString(loggedInUser, "user_type"));
    }
    
    /**
     * Counts three user types as drivers: driver in company, company and driver, and
     * auto-entrepreneur. The stored type string is compared on the constant side, so a missing
     * profile or user_type gives false.
     */
    public boolean isDriver() {
        JSONObject loggedInUser = loadUserProfile();
        return Constant.USER_TYPE_DRIVER_IN_COMPANY.equals(JSONUtil.getString(loggedInUser, "user_type")) || Constant.USER_TYPE_COMPANY_AND_DRIVER.equals(JSONUtil.getString(loggedInUser, "user_type")) || Constant.USER_TYPE_AUTO_ENTERPRENEUR.equals(JSONUtil.getString(loggedInUser, "user_type"));
    }

    public JSONObject loadPushInfo() {
        return loadJSONObject("push_info");
    }

    public void savePushInfo(JSONObject pushInfo) {
        store(pushInfo, "push_info");
    }

    /**
     * Gives "order_driver" only when the user is logged in and isDriver is true, and "order" in
     * every other case. This key prefixes all per-order time keys, so drivers and other users keep
     * separate order data on one device.
     */
    public String buildOrderKey() {
        if (isNotLoggedIn()) {
            return "order";
        }
        else{
            if (isDriver()) {
                return "order_driver";
            }
            else{
                return "order";
            }
        }
    }

    /**
     * Same rule as buildOrderKey: "current_order_driver" for a logged-in driver and
     * "current_order" otherwise.
     */
    public String buildCurrentOrderKey() {
        if (isNotLoggedIn()) {
            return "current_order";
        }
        else{
            if (isDriver()) {
                return "current_order_driver";
            }
            else{
                return "current_order";
            }
        }
    }

    /**
     * Same rule again: "has_order_driver" for a logged-in driver and "has_order" otherwise.
     */
    public String buildHasOrderKey() {
        if (isNotLoggedIn()) {
            return "has_order";
        }
        else{
            if (isDriver()) {
                return "has_order_driver";
            }
            else{
                return "has_order";
            }
        }
    }

    /**
     * Never returns null. When nothing is stored under the role's key, an empty object is saved
     * and returned, so later calls find that same entry.
     */
    public JSONObject loadCurrentOrder() {
        String key = buildCurrentOrderKey();
        JSONObject order = loadJSONObject(key);
        if (order == null)
        {
            order = new JSONObject();
            saveCurrentOrder(order);
        }
        return order;
    }

    public void saveCurrentOrder(JSONObject order) {
        String key = buildCurrentOrderKey();
        store(order, key);
    }

    /**
     * Stores the order id as a string under the role-specific key, and loadHasOrder reads it back
     * under the same key.
     */
    public void saveHasOrder(String orderId) {
        String key = buildHasOrderKey();
        store(orderId, key);
    }

    public String loadHasOrder() {
        String key = buildHasOrderKey();
        return loadString(key);
    }

    /**
     * Like loadCurrentOrder, but under the order key: a missing entry is replaced by a stored
     * empty object, so the result is never null.
     */
    public JSONObject loadOrder() {
        String key = buildOrderKey();
        JSONObject order = loadJSONObject(key);
        if (order == null)
        {
            order = new JSONObject();
            saveOrder(order);
        }
        return order;
    }

    public void saveOrder(JSONObject order) {
        String key = buildOrderKey();
        store(order, key);
    }
}
