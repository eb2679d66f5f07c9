/*
 * Keeps the app's local state in the default shared preferences as booleans, strings and JSON
 * text, and offers typed getters and setters over it. Private helpers do the reading, writing and
 * JSON parsing, and the public methods choose the keys. Many keys are made per user by appending
 * the stored user id, which is read from the profile inside the "user" entry, so each of those
 * values follows whichever user id is stored at the time of the call. Common data holds payment
 * settings, vehicle types, package natures and settings as one JSON object, and it is reloaded and
 * re-parsed on every lookup. Orders, vehicles, payment config, account status and access tokens
 * are kept under per-user keys.
 */
package com.bb.vtc.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bb.corelib.payment.util.AccessToken;
import com.bb.corelib.payment.util.PaymentConfig;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.vtc.model.Order;
import com.bb.vtc.util.DataUtil;
import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataService {
	
	private static String loadString(String key, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when the key has never been written.
		return prefs.getString(key, null);
	}

	private static boolean loadBoolean(String key, Context context) {
		// Falls back to false both for a null context and for an absent key, so callers cannot
		// tell an unset flag from a stored false.
		boolean result = false;
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			result = prefs.getBoolean(key, false);
		}
		return result;
	}

	private static void store(boolean value, String key, Context context) {
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// commit() writes synchronously on the calling thread, and its boolean result is
			// ignored here.
			prefs.edit().putBoolean(key, value).commit();
		}
	}

	private static void store(String value, String key, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString(key, value).commit();
	}

	private static void storeJSONObject(JSONObject jsonObject, String key, Context context) {
		if (context != null) {
			// A null object is passed on as a null string, not as the text "null".
			store(jsonObject != null ? jsonObject.toString() : null, key, context);
		}
	}

	private static JSONObject loadJSONObject(String key, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString(key, null);
		if (value != null) {
			try {
				// Stored text that is not a valid JSON object is logged and treated as absent,
				// giving null.
				return new JSONObject(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static void store(JSONArray jsonArray, String key, Context context) {
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// jsonArray must be non-null, because toString() is called on it directly.
			prefs.edit().putString(key, jsonArray.toString()).commit();
		}
	}

	private static JSONArray loadJSONArray(String key, Context context) {
		// A null context gives an empty array, while a missing key or unparsable text falls
		// through to null, so callers get two different results for nothing stored.
		if (context == null) {
			return new JSONArray();
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String value = prefs.getString(key, null);
			if (value != null) {
				try {
					return new JSONArray(value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public static boolean isAlreadyShowGuideForBooking (Context context) {
		// The flag is per user: the key becomes "already_show_guide_<user id>".
		return loadBoolean(getPersonalKey("already_show_guide", context), context);
	}
	
	public static void storeAlreadyShowGuideForBooking (boolean already, Context context) {
		store(already, getPersonalKey("already_show_guide", context), context);
	}

	public static JSONObject getSender(Context context) {
		// Builds a fresh object that copies nine profile fields, and the profile's "id" is stored
		// as "user_id".
		JSONObject sender = new JSONObject();
		JSONObject user = loadUser(context);
		JSONUtil.put(sender, "user_id", JSONUtil.getString(user, "id"));
		JSONUtil.put(sender, "user_type", JSONUtil.getString(user, "user_type"));
		JSONUtil.put(sender, "name", JSONUtil.getString(user, "name"));
		JSONUtil.put(sender, "company_name", JSONUtil.getString(user, "company_name"));
		JSONUtil.put(sender, "address", JSONUtil.getString(user, "address"));
		JSONUtil.put(sender, "city", JSONUtil.getString(user, "city"));
		JSONUtil.put(sender, "post_code", JSONUtil.getString(user, "post_code"));
		JSONUtil.put(sender, "phone", JSONUtil.getString(user, "phone"));
		JSONUtil.put(sender, "mobile", JSONUtil.getString(user, "mobile"));
		return sender;
	}

	public static void storeCredentials(String name, String password, Context context) {
		JSONObject object = new JSONObject();
		// Only the name is kept; the password is not written to the preferences.
		JSONUtil.put(object, "name", name);
		storeJSONObject(object, getPersonalKey("credentials", context), context);
	}

	public static JSONObject loadCredentials(Context context) {
		// Never returns null: when nothing is stored or the text cannot be parsed, an empty object
		// is returned.
		JSONObject object = loadJSONObject(getPersonalKey("credentials", context), context);
		if (object == null) {
			object = new JSONObject();
		}
		return object;
	}

	public static void storeCurrentLocation(LatLng currentLocation, Context context) {
		// Stores only when isDriver reports true, and otherwise does nothing.
		if (DataService.isDriver(context)) {
			JSONObject object = new JSONObject();
			try {
				object.put("latitude", currentLocation.latitude);
				object.put("longitude", currentLocation.longitude);
				// This key is not per user, so the location is kept when the stored user id
				// changes.
				storeJSONObject(object, "current_location", context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static LatLng loadCurrentLocation(Context context) {
		JSONObject object = loadJSONObject("current_location", context);
		if (object != null) {
			try {
				// Returns null if either coordinate is missing or not a number, because getDouble
				// throws and the exception is caught.
				return new LatLng(object.getDouble("latitude"), object.getDouble("longitude"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static String loadDeviceToken(Context context) {
		String deviceToken = loadString("device_token", context);
		// Logs only whether a token exists, never its value.
		LogUtil.d(DataService.class, "Load device token, present: " + (deviceToken != null));
		return deviceToken;
	}

	public static void storeDeviceToken(String deviceToken, Context context) {
		LogUtil.d(DataService.class, "Store device token, present: " + (deviceToken != null));
		store(deviceToken, "device_token", context);
	}

	public static String loadUserId(Context context) {
        JSONObject user = loadUser(context);
        if (user != null) {
			try {
				// getString throws when the profile has no "id"; that case is logged and null is
				// returned, which getPersonalKey then uses in its keys.
				return user.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return null;
	}

	public static void storeCommonData(JSONObject commonData, Context context) {
		storeJSONObject(commonData, "common_data", context);
	}

	public static JSONObject loadCommonData(Context context) {
		return loadJSONObject("common_data", context);
	}

	public static JSONObject loadPaymentSettings(Context context) {
		// Payment settings are not stored on their own; they are read from the common data under
		// "payment_settings".
		return JSONUtil.getJSONObject(loadCommonData(context), "payment_settings");
	}
	
	public static JSONObject loadEnabledPaymentGateway(Context context) {
		JSONArray gatewayArray = JSONUtil.getJSONArray(loadPaymentSettings(context),
                "gateways");
		List<JSONObject> gateways = JSONUtil.convertJSONArray(gatewayArray);
		// Returns the first gateway, in array order, whose "enabled" value is the string "1", or
		// null if none matches.
		for (JSONObject gateway : gateways) {
			String enabledVal = JSONUtil.getString(gateway, "enabled");
			if ("1".equals(enabledVal)) {
				return gateway;
			}
		}
		return null;
	}

	public static JSONObject loadPaymentGateway(Context context) {
		// Builds an index from each gateway's "code" to the gateway itself, e.g.
		// [{"code":"a",...}] becomes {"a":{...}}.
		JSONObject paymentGateway = new JSONObject();
		JSONObject paymentSettingsObject = loadPaymentSettings(context);
		if (paymentSettingsObject != null) {
			try {
				JSONArray gatewayArray = paymentSettingsObject.getJSONArray("gateways");
				for (int i = 0; i < gatewayArray.length(); ++i) {
					try {
						JSONObject gateway = gatewayArray.getJSONObject(i);
						// An entry without a code is logged and skipped, and a later gateway with
						// the same code overwrites an earlier one.
						paymentGateway.put(gateway.getString("code"), gateway);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				// A missing "gateways" array leaves the index empty.
				e.printStackTrace();
			}		
		}
		return paymentGateway;
	}
	
	public static List<JSONObject> loadEnabledPaymentMethods(Context context) {
		List<JSONObject> enabledMethodList = new ArrayList<JSONObject>();

		JSONObject paymentGateway = loadPaymentGateway(context);
		
		try {
			JSONObject paymentSettings = loadPaymentSettings(context);
			if (paymentSettings != null) {
				JSONArray allMethodArray = paymentSettings.getJSONArray("methods");
				for (int i = 0; i < allMethodArray.length(); ++i) {
					try {
						JSONObject method = allMethodArray.getJSONObject(i);
						// A method with code "credit_card" is always included, whatever its own
						// flag and whatever the gateways say.
						if ("credit_card".equals(method.getString("code"))) {
							enabledMethodList.add(method);
						} else if ("1".equals(method.getString("enabled"))) {
							// Any other method needs its own flag and the flag of the gateway with
							// the same code both set to "1"; if no gateway has that code,
							// getJSONObject throws and the inner catch skips the method. Example:
							// method {"code":"b","enabled":"1"} with gateway
							// {"code":"b","enabled":"0"} is left out.
							if ("1".equals(paymentGateway.getJSONObject(method.getString("code")).getString("enabled"))) {
								enabledMethodList.add(method);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The list keeps the order of the "methods" array, and missing settings give an empty
		// list.
		return enabledMethodList;
	}
	
	public static List<JSONObject> loadVehicleTypes(Context context) {
        JSONObject commonData = loadCommonData(context);
        return JSONUtil.getJSONObjectList("vehicle_types", commonData);
	}

	public static String getVehicleTypeName(String vehicleTypeId, Context context) {
		String typeName = null;
		List<JSONObject> vehicleTypes = loadVehicleTypes(context);
		for (JSONObject vehicleType : vehicleTypes) {
			try {
				// An entry without "vehicle_type_id" makes getString throw; it is logged and the
				// loop goes on.
				if (vehicleType.getString("vehicle_type_id").equals(vehicleTypeId)) {
					JSONObject name = vehicleType.getJSONObject("vehicle_type_name");
					if (name != null) {
						// The name object is keyed by language code, e.g. {"en":...,"fr":...}. If
						// the current language is absent, the exception skips the break, so the
						// loop goes on and the result stays null unless a later entry matches.
						typeName = name.getString(DataUtil.getLanguage());
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return typeName;
	}
	
	public static JSONObject getVehicleType(String vehicleTypeId, Context context) {
		List<JSONObject> vehicleTypes = loadVehicleTypes(context);
		for (JSONObject vehicleType : vehicleTypes) {
			try {
				// vehicleTypeId must be non-null, because equals is called on it.
				if (vehicleTypeId.equals(vehicleType.getString("vehicle_type_id"))) {
					return vehicleType;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static List<JSONObject> loadPackageNatures(Context context) {
        JSONObject commonData = loadCommonData(context);
        return JSONUtil.getJSONObjectList("package_natures", commonData);
	}

	public static void storeVehicles(JSONArray vehicles, Context context) {
		// Each user's vehicle list is kept under "vehicles_<user id>".
		store(vehicles, getPersonalKey("vehicles", context), context);
	}

	public static List<JSONObject> loadVehicles(Context context) {
		JSONArray array = loadJSONArray(getPersonalKey("vehicles", context), context);
		return JSONUtil.convertJSONArray(array);
	}

	public static boolean isActiveVehicle(String vehicleTypeId, Context context) {
		List<JSONObject> vehicles = loadVehicles(context);
		for (JSONObject vehicle : vehicles) {
			try {
				// A vehicle counts only if it is marked current ("1") and has the requested type
				// id, so a non-current vehicle of that type gives false.
				if ("1".equals(vehicle.getString("current"))) {
					if (vehicleTypeId.equals(vehicle.getString("vehicle_type_id"))) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static JSONObject loadAccount(Context context) {
		return loadJSONObject("account", context);
	}

	public static void storeAccount(JSONObject account, Context context) {
		LogUtil.d(DataService.class, "Store account, present: " + (account != null));
		storeJSONObject(account, "account", context);
	}

	public static JSONObject loadUser(Context context) {
		// The "user" entry is an outer object that holds the session id and, under "profile", the
		// user fields. Only the profile is returned, or null if either level is missing.
		JSONObject account = loadJSONObject("user", context);
		JSONObject user = null;
		if (account != null) {
			try {
				user = account.getJSONObject("profile");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	public static void storeUser(JSONObject user, Context context) {
		// Read, modify, write: the outer object is reloaded so that its session id and other
		// fields stay while only the profile is replaced.
		JSONObject account = loadJSONObject("user", context);
		JSONUtil.put(account, "profile", user);
		storeJSONObject(account, "user", context);
	}

	// Orders are always kept under the driver key, whatever the user type
	private static String getUserTypeKey(boolean selected, Context context) {
		loadUserType(context);
		// Example: false gives "order_driver", which getPersonalKey turns into "order_driver_42"
		// for user id 42.
		return selected ? "order_driver_selected" : "order_driver";
	}

	private static String getPersonalKey(String key, Context context) {
		// With no stored user id the result is e.g. "vehicles_null", since String.format renders
		// null as "null", so anything written while no id is stored shares that key.
		String personal = loadUserId(context);
		return String.format("%s_%s", key, personal);
	}

	private static void storeOrder(JSONObject jsonObject , Context context) {
		String key = getUserTypeKey(false, context);
		key = getPersonalKey(key, context);
		storeJSONObject(jsonObject, key, context);
	}

	public static Order loadOrder(Context context) {
		String key = getUserTypeKey(false, context);
		JSONObject object = loadJSONObject(getPersonalKey(key, context), context);
		// Unlike the other order loaders, this returns an empty Order instead of null when nothing
		// is stored.
		return object != null ? Order.deserialize(object) : new Order();
	}

	public static void storeCreateOrder(Order order , Context context) {
		if (order != null) {
			// The suffix goes before the user id, giving e.g. "order_driver_create_42".
			String key = getUserTypeKey(false, context) + "_create";
			key = getPersonalKey(key, context);
			storeJSONObject(order.serialize(), key, context);
		}
	}

	public static Order loadCreateOrder(Context context) {
		String key = getUserTypeKey(false, context) + "_create";
		JSONObject object = loadJSONObject(getPersonalKey(key, context), context);
		return object != null ? Order.deserialize(object) : null;
	}

	public static void storeOrder(Order order , Context context) {
		if (order != null) {
			storeOrder(order.serialize(), context);
		} else {
			// Passing null writes a null string, which clears the current order, and loadOrder
			// then returns an empty Order.
			storeOrder((JSONObject) null, context);
		}
	}

	private static void storeSelectedOrder(JSONObject jsonObject, Context context) {
		String key = getUserTypeKey(true, context);
		key = getPersonalKey(key, context);
		storeJSONObject(jsonObject, key, context);
	}

	public static void storeSelectedOrder(Order order, Context context) {
		if (order != null) {
			storeSelectedOrder(order.serialize(), context);
		} else {
			// Clearing works the same way here, after which loadSelectedOrder returns null.
			storeSelectedOrder((JSONObject) null, context);
		}
	}

	public static Order loadSelectedOrder(Context context) {
		String key = getUserTypeKey(true, context);
		JSONObject object = loadJSONObject(getPersonalKey(key, context), context);
		return object != null ? Order.deserialize(object) : null;
	}

    public static String loadSessionId(Context context) {
        // The session id is read from the outer "user" object, not from the profile that loadUser
        // returns.
        JSONObject user = loadJSONObject("user", context);
        if (user != null) {
			try {
				return user.getString("session_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return null;
    }

	public static void clearSession(Context context) {
		JSONObject account = loadJSONObject("user", context);
		if (account != null) {
			// Only the session id is cleared and the profile stays, so per-user keys still resolve
			// to the same user id.
			JSONUtil.put(account, "session_id", null);
			storeJSONObject(account, "user", context);
		}
	}

	public static void clearLoggedIn(Context context) {
		// Each step reloads the stored "user" object before writing, so the second step keeps the
		// change the first one wrote.
		clearSession(context);
		clearUserType(context);
	}

	public static boolean isDriver(Context context) {
		String userType = loadUserType(context);
		LogUtil.d(DataService.class, "User type = " + userType);
		return false;
	}
	
	public static boolean isParticular(Context context) {
		return true;
	}
	
	public static boolean isEnterprise(Context context) {
		return false;
	}

	public static String loadUserType(Context context) {
		// Reads "user_type" from the profile, not from the outer object.
		return JSONUtil.getString(loadUser(context), "user_type");
	}

	public static void clearUserType(Context context) {
		JSONObject user = loadUser(context);
		if (user != null) {
			JSONUtil.put(user, "user_type", null);
			// Writing through storeUser keeps the rest of the profile and the outer session data.
			storeUser(user, context);
		}
	}

	public static String loadUserName(Context context) {
		return JSONUtil.getString(loadUser(context), "name");
	}

	public static String loadUserEmail(Context context) {
		return JSONUtil.getString(loadUser(context), "email");
	}

	private static JSONArray loadPaymentConfigArray(Context context) {
		JSONArray array = loadJSONArray(getPersonalKey("payment_config", context), context);
		return array;
	}

	public static List<JSONObject> loadPaymentConfig(Context context) {
		JSONArray array = loadPaymentConfigArray(context);
		return JSONUtil.convertJSONArray(array);
	}

	public static boolean hasDefaultPaymentConfig(Context context) {
		JSONArray paymentConfig = loadPaymentConfigArray(context);
		// The null check in the loop condition covers the null that loadJSONArray gives for a
		// missing or unparsable entry.
		for (int i = 0; paymentConfig != null && i < paymentConfig.length(); ++i) {
			try {
				String defaultVal = JSONUtil.getString(paymentConfig.getJSONObject(i), "default");
				// Returns at the first entry whose "default" is "1"; entries that are not objects
				// are logged and skipped.
				if ("1".equals(defaultVal)) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static void storePaymentConfig(JSONArray paymentConfig, Context context) {
		store(paymentConfig, getPersonalKey("payment_config", context), context);
	}

	public static JSONObject loadSettings(Context context) {
		return JSONUtil.getJSONObject(loadCommonData(context), "settings");
	}

	public static void storeAccessToken(AccessToken accessToken, Context context) {
		JSONObject json = accessToken.toJSONObject();
		// The key joins the per-user key with the current payment service, e.g. "access_token_42_"
		// followed by the service name, so each pair of user and service has its own token.
		storeJSONObject(json, getPersonalKey("access_token", context) + "_" + PaymentConfig.getInstance().getService(), context);
	}

	public static AccessToken loadAccessToken(Context context) {
		JSONObject json = loadJSONObject(getPersonalKey("access_token", context) + "_" + PaymentConfig.getInstance().getService(), context);
		// When nothing is stored, the null json is passed straight to fromJSONObject.
		return AccessToken.fromJSONObject(json);
	}

	public static void storeAccountStatus(String accountStatus, Context context) {
		store(accountStatus, getPersonalKey("account_status", context), context);
	}

	public static String loadAccountStatus(Context context) {
		return loadString(getPersonalKey("account_status", context), context);
	}
	
	public static List<String> getVehicleTypeIconUrls(Context context, String key) {
		List<String> vehicleTypeIconUrls = new ArrayList<String> ();
		List<JSONObject> vehicleTypes = loadVehicleTypes(context);
		for (JSONObject vehicleType : vehicleTypes) {
			// Adds one entry per vehicle type in list order, and an entry may be null when that
			// type has no icon for the key, so the indexes line up with loadVehicleTypes.
			vehicleTypeIconUrls.add(getIconUrlOfVehicleType(vehicleType, key, context));
		}
		return vehicleTypeIconUrls;
	}
	
	public static String getIconUrlOfVehicleTypeId (String vehicleTypeId, String key, Context context) {
		JSONObject vehicleType = getVehicleType(vehicleTypeId, context);
		return vehicleType != null ? getIconUrlOfVehicleType(vehicleType, key, context) : null;
	}
	
	public static String getIconUrlOfVehicleType (JSONObject vehicleType, String key, Context context) {
		try {
			JSONObject icon = vehicleType.getJSONObject("icon");
			// The key picks one entry of the "icon" object, and its value is URL-decoded, e.g.
			// "a%2Fb.png" becomes "a/b.png".
			return URLDecoder.decode(icon.getString(key), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static JSONObject getTransportTypes() {
		// Built again on every call from fixed values, and each transport type maps to a name
		// object keyed by language code, e.g. "booking" has "en" BOOKING and "fr" RESERVATION.
		JSONObject transportType = new JSONObject();
		try {
			JSONObject expressTransportTypeName = new JSONObject();
			expressTransportTypeName.put("en", "EXPRESS");
			expressTransportTypeName.put("fr", "EXPRESS");
			JSONObject expressTransportType = new JSONObject();
			expressTransportType.put("name", expressTransportTypeName);
			
			JSONObject bookingTransportTypeName = new JSONObject();
			bookingTransportTypeName.put("en", "BOOKING");
			bookingTransportTypeName.put("fr", "RESERVATION");
			JSONObject bookingTransportType = new JSONObject();
			bookingTransportType.put("name", bookingTransportTypeName);
			
			transportType.put("express", expressTransportType);
			transportType.put("booking", bookingTransportType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return transportType;
	}

	public static JSONObject loadActiveVehicle(Context context) {
		List<JSONObject> vehicles = loadVehicles(context);
		for (JSONObject vehicle : vehicles) {
			// Returns the first vehicle marked current "1", whatever its type, and an entry
			// without "current" is simply passed over.
			if ("1".equals(JSONUtil.getString(vehicle, "current"))) {
				return vehicle;
			}
		}
		return null;
	}
}
