/*
 * Wraps one order JSON object, held by reference. Its constructors, deserialize and serialize all
 * share that object, so changes made to the JSON elsewhere show in the getters. Getters read
 * nested keys through JSONUtil. The status flags test bits of BaseOrderUtil.getStatus, while the
 * payment, type and recipient flags compare strings.
 */
package com.bb.vtc.model;

import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.util.BaseOrderUtil;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Typed view of the order JSON. serialize gives back the same object deserialize was given. The
 * flags come from the status bits and payment_status.
 */
public class Order {

	/**
	 * The reference is final, but the JSON inside it stays mutable and is shared with the caller.
	 */
	private final JSONObject data;

	public Order() {
		this(new JSONObject());
	}

	/**
	 * Outside code wraps existing JSON through deserialize. The public constructor starts from an
	 * empty object, which isNull treats as no order.
	 */
	private Order(JSONObject data) {
		this.data = data;
	}

	public static Order deserialize(JSONObject json) {
		return new Order(json);
	}

	public JSONObject serialize() {
		return data;
	}

	/**
	 * No order, or one without an id.
	 */
	public static boolean isNull(Order order) {
		return order == null || StringUtil.isNullOrEmpty(order.getOrderId());
	}

	private boolean hasStatus(int statusBit) {
		int status = BaseOrderUtil.getStatus(data);
		// A status of -1 fails every check, because -1 has all bits set and would otherwise match
		// any flag. For example, status 5 with bit 4 gives 5 & 4 = 4, so true, and with bit 2 it
		// gives 0, so false.
		return status != -1 && (status & statusBit) > 0;
	}

	public String getOrderId() {
		return JSONUtil.getString(data, Constant.KEY_ID);
	}

	public String getFromAddress() {
		return JSONUtil.getString(JSONUtil.getJSONObject(data, Constant.KEY_FROM_LOC), Constant.KEY_ADDRESS);
	}

	public String getToAddress() {
		return JSONUtil.getString(JSONUtil.getJSONObject(data, Constant.KEY_TO_LOC), Constant.KEY_ADDRESS);
	}

	public LatLng getFromLocation() {
		return DataUtil.getLocation(JSONUtil.getJSONObject(data, Constant.KEY_FROM_LOC), Constant.KEY_LAT, Constant.KEY_LNG);
	}

	public LatLng getToLocation() {
		return DataUtil.getLocation(JSONUtil.getJSONObject(data, Constant.KEY_TO_LOC), Constant.KEY_LAT, Constant.KEY_LNG);
	}

	/**
	 * In meters.
	 */
	public String getDistance() {
		return JSONUtil.getString(data, Constant.KEY_DISTANCE);
	}

	/**
	 * For example "2500" gives "2.50 km".
	 */
	public String getDistanceKm() {
		return DataUtil.formatDistance(getDistance(), "km");
	}

	/**
	 * The pick time, "yyyy-MM-dd HH:mm:ss".
	 */
	public String getStartTime() {
		return JSONUtil.getString(data, Constant.KEY_PICK_TIME);
	}

	public String getCreatedTime() {
		return JSONUtil.getString(data, Constant.KEY_CREATE_TIME);
	}

	public String getVehicleTypeId() {
		return JSONUtil.getString(data, Constant.KEY_VEHICLE_TYPE_ID);
	}

	public String getDeliveryCode() {
		return JSONUtil.getString(data, Constant.KEY_DELIVERY_CODE);
	}

	public String getPromoCode() {
		return JSONUtil.getString(data, Constant.KEY_PROMO_CODE);
	}

	public String getTotalPriceCurrency() {
		JSONObject price = JSONUtil.getJSONObject(data, Constant.KEY_PRICE);
		JSONObject currency = JSONUtil.getJSONObject(price, Constant.KEY_CURRENCY);
		return DataUtil.formatPrice(JSONUtil.getString(price, Constant.KEY_TOTAL), JSONUtil.getString(currency, Constant.KEY_SYMBOL));
	}

	public String getNote() {
		return JSONUtil.getString(JSONUtil.getJSONObject(data, Constant.KEY_EXTRA), Constant.KEY_NOTE);
	}

	public JSONObject getSender() {
		return JSONUtil.getJSONObject(data, Constant.KEY_SENDER);
	}

	public JSONObject getRecipient() {
		return JSONUtil.getJSONObject(data, Constant.KEY_RECIPIENT);
	}

	public JSONObject getTrip() {
		return JSONUtil.getJSONObject(data, Constant.KEY_TRIP);
	}

	public JSONObject getDriver() {
		return JSONUtil.getJSONObject(data, Constant.KEY_DRIVER);
	}

	public JSONObject getVehicle() {
		return JSONUtil.getJSONObject(data, Constant.KEY_VEHICLE);
	}

	public JSONArray getPackages() {
		return JSONUtil.getJSONArray(data, Constant.KEY_PACKAGES);
	}

	/**
	 * One "<package_number> <nature name>" per package, joined with ", ".
	 */
	public String stringifyPackages() {
		// Packages are joined in array order. The separator is added before every entry but the
		// first, so a single package has no comma. For example, number 1 with nature Box and
		// number 2 with nature Bag give "1 Box, 2 Bag".
		List<JSONObject> packages = JSONUtil.getJSONObjectList(data, Constant.KEY_PACKAGES);
		StringBuilder builder = new StringBuilder();
		for (JSONObject pack : packages) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			// The nature name is an object with one entry per language, read with the code from
			// DataUtil.getLanguage.
			JSONObject natureName = JSONUtil.getJSONObject(pack, Constant.KEY_PACKAGE_NATURE, Constant.KEY_NAME);
			builder.append(JSONUtil.getString(pack, Constant.KEY_PACKAGE_NUMBER)).append(" ")
					.append(JSONUtil.getString(natureName, DataUtil.getLanguage()));
		}
		return builder.toString();
	}

	public boolean isAccepted() {
		return hasStatus(Constant.ORDER_STATUS_ACCEPTED);
	}

	public boolean isPickArrived() {
		return hasStatus(Constant.ORDER_STATUS_AT_PICK);
	}

	public boolean isCancelled() {
		return hasStatus(Constant.ORDER_STATUS_CANCELLED);
	}

	public boolean isNotEnded() {
		// This is also true when the status is -1, since hasStatus fails then.
		return !hasStatus(Constant.ORDER_STATUS_ENDED);
	}

	public boolean isPaid() {
		// Called on the constant, so a missing payment_status gives false rather than failing.
		return Constant.PAYMENT_STATUS_PAID.equals(JSONUtil.getString(data, Constant.KEY_PAYMENT_STATUS));
	}

	/**
	 * A reservation (order_type "1").
	 */
	public boolean isBooked() {
		return Constant.ORDER_TYPE_RESERVATION.equals(JSONUtil.getString(data, Constant.KEY_ORDER_TYPE));
	}

	public boolean isRecipientValidated() {
		// Only the exact string "1" counts. Any other value, or no value, gives false.
		return "1".equals(JSONUtil.getString(data, Constant.KEY_IS_RECIPIENT_VALIDATED));
	}
}
