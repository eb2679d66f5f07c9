/*
 * Builds and sends the app's REST calls. Each public method puts a URL together from the
 * configured REST base, adds a session-id header for the paths that need one, and adds the common
 * app_key and lang values. It then hands the request and the caller's result handler to the
 * inherited sendGet, sendPost, sendPut or sendDelete. Query-string calls get the common values
 * plus a millisecond timestamp in the URL, while calls with a body get them merged into the JSON
 * object or map. The parseServiceResult override turns a JSON reply into a ServiceResult by
 * mapping its status and code fields to an error number and keeping its data field. Photo upload
 * is the one call that skips the inherited senders: it uses OkHttp directly and posts its outcome
 * back to the main thread.
 */
package com.bb.vtc.service;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.LoopJNetworkService;
import com.bb.corelib.service.ServiceError;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.model.Order;
import com.bb.vtc.util.Configuration;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own. Every call looks up the REST base URL, app key and session id
 * through the inherited context when it runs, so nothing here needs refreshing after login or a
 * configuration change.
 */
public class NetworkService extends LoopJNetworkService {
    public NetworkService(Context context) {
		super(context);
	}
	
	/**
	 * The shared flag is passed through unchanged; what it controls is decided by the superclass.
	 */
	public NetworkService(Context context, boolean shared) {
		super(context, shared);
	}

    @Override
    protected String getRequestContentType() {
        // Matches the bodies built below, which are all JSONObjects or maps converted to
        // JSONObjects before sending.
        return "application/json";
    }

    @Override
	protected ServiceResult parseServiceResult(JSONObject response) {
        // Maps the reply to one error number. Status "ko" with code "15" gives 6, "ko" with any
        // other code gives 3, "ok" gives 0, and a missing or unknown status keeps 4. For example,
        // {"status":"ko","code":"7"} yields 3. Every result gets exactly one ServiceError added,
        // including on success, where its number is 0.
        ServiceResult result = new ServiceResult();
        String status = JSONUtil.getString(response, "status");
        String code = JSONUtil.getString(response, "code");
        // Starting value, used when status is neither "ok" nor "ko", for instance when the field
        // is absent.
        int error = 4;
        if ("ko".equals(status)) {
            // code 15 is reported separately from other business errors
            if ("15".equals(code)) {
                error = 6;
            } else {
                error = 3;
            }
        } else if ("ok".equals(status)) {
            error = 0;
        }
        String msg = JSONUtil.getString(response, "message");
        // org.json's get throws JSONException when "data" is absent, so a reply without data
        // leaves the result's data unset instead of failing the parse.
        try {
            Object data = response.get("data");
            result.setData(data);
        } catch (JSONException e) {
        }
        result.addServiceError(new ServiceError(error, msg));
        // The raw code string is copied even when status is "ok", so callers can still read it on
        // success.
        result.setCode(code);
        return result;
	}

    @Override
    protected ServiceResult parseServiceResult(JSONObject response, int callIndex) {
        // Returns a fresh ServiceResult with no data, error or code; neither the response nor
        // callIndex is read.
        ServiceResult result = new ServiceResult();

        return result;
    }

    @Override
    protected ServiceResult handleServiceResult(ServiceResult result) {
		// Returns the parsed result unchanged, with no further checks applied at this level.
		return result;
	}

    @Override
    protected void sendJSONRequest(final String url, Map<String, String> headers, Map<String, String> params, final boolean register, final IServiceResultHandler resultHandler) {
    }

    /**
     * The keyword becomes the last path segment as given, without URL encoding, unlike the email
     * in getPassword. A keyword containing '?' would therefore start the query early, and addParam
     * would then join the common values with '&'.
     */
    public void searchCompany(String keyword, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Search company: " + keyword);
        String url = Configuration.getInstance(context).getRestUrl() + "/driver/company/search/" + keyword;
        // With base B this becomes
        // B/driver/company/search/abc?app_key=<key>&android=<millis>&lang=<lang>; see
        // addCommonParams(String) for the order.
        url = addCommonParams(url);
        sendGet(url, null, resultHandler);
    }

    public void loadTourDeRole(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load tour de role");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/tdr";
        url = addCommonParams(url);
        // The session-id header is what separates these /auth calls from the public ones above,
        // which pass null headers.
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadBrandModels(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load brand models");
        String url = Configuration.getInstance(context).getRestUrl() + "/vehicle/brand-models";
        url = addCommonParams(url);
        sendGet(url, null, resultHandler);
    }

    public void createVehicle(JSONObject params, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Create vehicle");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/vehicle";
        Map<String, String> headers = buildHeaders();
        // The vehicle data arrives fully built by the caller; only app_key and lang are added
        // before the POST.
        params = addCommonParams(params);
        sendPost(url, headers, params, resultHandler);
    }

    public void updateVehicle(JSONObject params, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "update vehicle");
        // The vehicle id is read from params to build the path and also stays in the body that is
        // sent.
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/vehicle/" + JSONUtil.getString(params, "id");
        Map<String, String> headers = buildHeaders();
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void updateDriverStatus(String status, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Update driver status " + status);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/status";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        // The status string is sent as given in the PUT body; the GET in loadDriverStatus reads
        // the same path.
        JSONUtil.put(params, "status", status);
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void loadDriverStatus(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Get driver status ");
        Map<String, String> headers = buildHeaders();
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/status";
        url = addCommonParams(url);
        sendGet(url, headers, resultHandler);
    }

    public void searchPromoCode(String keyword, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Search promo code " + keyword);
        // Same unencoded path-segment handling as searchCompany, with no session header.
        String url = Configuration.getInstance(context).getRestUrl() + "/promocode/" + keyword;
        url = addCommonParams(url);
        sendGet(url, null, resultHandler);
    }

    public void sendEmail(String emailAddress, String subject, String content, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Send mail");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/mail";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        // The email address goes in as one string under "recipients"; any splitting into several
        // recipients happens outside this method.
        JSONUtil.put(params, "recipients", emailAddress);
        JSONUtil.put(params, "subject", subject);
        JSONUtil.put(params, "content", content);
        params = addCommonParams(params);
        sendPost(url, headers, params, resultHandler);
    }

    public void getPrice(JSONObject params, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Get price of order");
        String url = Configuration.getInstance(context).getRestUrl() + "/order/price";

        // Reads the nested from_loc and to_loc objects; the flat keys come straight from params.
        JSONObject fromLoc = JSONUtil.getJSONObject(params, "from_loc");
        JSONObject toLoc = JSONUtil.getJSONObject(params, "to_loc");
        // Coordinates, order_type, payment_type_id, vehicle_type_id, duration and distance are
        // appended unconditionally, whatever getString returns for them. The later ids, postal
        // codes, going_order_id, promo_code and company_id are appended only when non-empty. For
        // example, from_loc {lat 48.85, lng 2.35, id ""} adds from_lat=48.85&from_lng=2.35 and no
        // from_id.
        url = addParam(url, "from_lat", JSONUtil.getString(fromLoc, "lat"));
        url = addParam(url, "from_lng", JSONUtil.getString(fromLoc, "lng"));
        url = addParam(url, "to_lat", JSONUtil.getString(toLoc, "lat"));
        url = addParam(url, "to_lng", JSONUtil.getString(toLoc, "lng"));
        url = addParam(url, "order_type", JSONUtil.getString(params, "order_type"));
        url = addParam(url, "payment_type_id", JSONUtil.getString(params, "payment_type_id"));
        url = addParam(url, "vehicle_type_id", JSONUtil.getString(params, "vehicle_type_id"));
        url = addParam(url, "duration", JSONUtil.getString(params, "duration"));
        url = addParam(url, "distance", JSONUtil.getString(params, "distance"));
        String fromId = JSONUtil.getString(fromLoc, "id");
        if (!StringUtil.isNullOrEmpty(fromId)) {
            url = addParam(url, "from_id", fromId);
        }
        String toId = JSONUtil.getString(toLoc, "id");
        if (!StringUtil.isNullOrEmpty(toId)) {
            url = addParam(url, "to_id", toId);
        }
        String fromPostalCode = JSONUtil.getString(fromLoc, "postal_code");
        if (!StringUtil.isNullOrEmpty(fromPostalCode)) {
            url = addParam(url, "from_postal_code", fromPostalCode);
        }
        String toPostalCode = JSONUtil.getString(toLoc, "postal_code");
        if (!StringUtil.isNullOrEmpty(toPostalCode)) {
            url = addParam(url, "to_postal_code", toPostalCode);
        }
        String goingOrderId = JSONUtil.getString(params, "going_order_id");
        if (!StringUtil.isNullOrEmpty(goingOrderId)) {
            url = addParam(url, "going_order_id", goingOrderId);
        }
        String promoCode = JSONUtil.getString(params, "promo_code");
        if (!StringUtil.isNullOrEmpty(promoCode)) {
            url = addParam(url, "promo_code", promoCode);
        }
        String companyId = JSONUtil.getString(params, "company_id");
        if (!StringUtil.isNullOrEmpty(companyId)) {
            url = addParam(url, "company_id", companyId);
        }
        // Runs after all order parameters, so the first one (from_lat) takes the '?' and the
        // common values follow with '&'.
        url = addCommonParams(url);
        sendGet(url, null, null, resultHandler);
    }

    /**
     * Prices the same /order/price path as getPrice, but as a POST with a flat JSON body. It also
     * covers a return leg, trip_type, options and return_after_min.
     */
    public void postPrice(JSONObject params, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Get price of order");
        String url = Configuration.getInstance(context).getRestUrl() + "/order/price";

        JSONObject fromLoc = JSONUtil.getJSONObject(params, "from_loc");
        JSONObject toLoc = JSONUtil.getJSONObject(params, "to_loc");
        // return_loc is read the same way as the other two locations. Its lat and lng are always
        // put below, while its id and postal code are put only when non-empty.
        JSONObject returnLoc = JSONUtil.getJSONObject(params, "return_loc");

        // A new flat object is built instead of reusing params, so the nested from_loc, to_loc and
        // return_loc objects are not sent as they are.
        JSONObject param = new JSONObject();
        JSONUtil.put(param, "from_lat", JSONUtil.getString(fromLoc, "lat"));
        JSONUtil.put(param, "from_lng", JSONUtil.getString(fromLoc, "lng"));
        if (!StringUtil.isNullOrEmpty(JSONUtil.getString(fromLoc, "id"))) {
            JSONUtil.put(param, "from_id", JSONUtil.getString(fromLoc, "id"));
        }
        if (!StringUtil.isNullOrEmpty(JSONUtil.getString(fromLoc, "postal_code"))) {
            JSONUtil.put(param, "from_postal_code", JSONUtil.getString(fromLoc, "postal_code"));
        }
        JSONUtil.put(param, "to_lat", JSONUtil.getString(toLoc, "lat"));
        JSONUtil.put(param, "to_lng", JSONUtil.getString(toLoc, "lng"));
        if (!StringUtil.isNullOrEmpty(JSONUtil.getString(toLoc, "id"))) {
            JSONUtil.put(param, "to_id", JSONUtil.getString(toLoc, "id"));
        }
        if (!StringUtil.isNullOrEmpty(JSONUtil.getString(toLoc, "postal_code"))) {
            JSONUtil.put(param, "to_postal_code", JSONUtil.getString(toLoc, "postal_code"));
        }

        JSONUtil.put(param, "return_lat", JSONUtil.getString(returnLoc, "lat"));
        JSONUtil.put(param, "return_lng", JSONUtil.getString(returnLoc, "lng"));
        if (!StringUtil.isNullOrEmpty(JSONUtil.getString(returnLoc, "id"))) {
            JSONUtil.put(param, "return_id", JSONUtil.getString(returnLoc, "id"));
        }
        if (!StringUtil.isNullOrEmpty(JSONUtil.getString(returnLoc, "postal_code"))) {
            JSONUtil.put(param, "return_postal_code", JSONUtil.getString(returnLoc, "postal_code"));
        }
        // Unlike in getPrice, company_id, going_order_id and promo_code are put here even when
        // empty.
        JSONUtil.put(param, "order_type", JSONUtil.getString(params, "order_type"));
        JSONUtil.put(param, "trip_type", JSONUtil.getString(params, "trip_type"));
        JSONUtil.put(param, "distance", JSONUtil.getString(params, "distance"));
        JSONUtil.put(param, "duration", JSONUtil.getString(params, "duration"));
        JSONUtil.put(param, "return_distance", JSONUtil.getString(params, "return_distance"));
        JSONUtil.put(param, "return_duration", JSONUtil.getString(params, "return_duration"));
        JSONUtil.put(param, "return_after_min", JSONUtil.getString(params, "return_after_min"));
        JSONUtil.put(param, "payment_type_id", JSONUtil.getString(params, "payment_type_id"));
        JSONUtil.put(param, "vehicle_type_id", JSONUtil.getString(params, "vehicle_type_id"));
        JSONUtil.put(param, "options", JSONUtil.getString(params, "options"));
        JSONUtil.put(param, "company_id", JSONUtil.getString(params, "company_id"));
        JSONUtil.put(param, "going_order_id", JSONUtil.getString(params, "going_order_id"));
        JSONUtil.put(param, "promo_code", JSONUtil.getString(params, "promo_code"));

        param = addCommonParams(param);
        sendPost(url, null, param, resultHandler);
    }

    /**
     * Public endpoint: no session header, and the four fields go in the body next to app_key and
     * lang.
     */
    public void sendContactUs(String email, String name, String subject, String content, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "SEnd contact us");
        String url = Configuration.getInstance(context).getRestUrl() + "/contactus";
        JSONObject params = new JSONObject();
        JSONUtil.put(params, "email", email);
        JSONUtil.put(params, "subject", subject);
        JSONUtil.put(params, "content", content);
        JSONUtil.put(params, "name", name);
        params = addCommonParams(params);
        sendPost(url, null, params, resultHandler);
    }

    public void getPassword(String email, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "SEnd contact us");
        // Uri.encode escapes the email, so characters such as '+' or '&' cannot split or alter the
        // query. addCommonParams then sees the '?' and appends with '&'.
        String url = Configuration.getInstance(context).getRestUrl() + "/password?email=" + Uri.encode(email);
        url = addCommonParams(url);
        sendGet(url, null, resultHandler);
    }

    public void deleteAddress(final String addressId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Delete address");
        // The address id is appended to the path as given. The DELETE body below carries only
        // app_key and lang.
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/address/" + addressId;
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        params = addCommonParams(params);
        sendDelete(url, headers, params, resultHandler);
    }

    public void createAddress(JSONObject params, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Create address");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/address";
        Map<String, String> headers = buildHeaders();
        params = addCommonParams(params);
        sendPost(url, headers, params, resultHandler);
    }

    public void updateAddress(JSONObject params, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Update address");
        // No id appears in the path, so the address to update is identified only by what the
        // caller puts in params.
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/address";
        Map<String, String> headers = buildHeaders();
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void createCreditCard(JSONObject params, String orderId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Create credit card");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/payment/card";
        Map<String, String> headers = buildHeaders();
        // order_id is added only for a non-empty orderId; a null or "" orderId leaves the card
        // data as the caller built it.
        if (!StringUtil.isNullOrEmpty(orderId)) {
            JSONUtil.put(params, "order_id", orderId);
        }
        params = addCommonParams(params);
        sendPost(url, headers, params, resultHandler);
    }

    public void updateCreditCard(JSONObject params, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Update credit card");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/payment/card/" + JSONUtil.getString(params, "id");
        Map<String, String> headers = buildHeaders();
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void updateCreditCard(String cardId, String paymentGatewayCardId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Update credit card");
        // Two different identifiers: cardId selects the stored card in the path, and
        // paymentGatewayCardId is sent in the body under "card_id".
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/payment/card/" + cardId + "/cardid";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        JSONUtil.put(params, "card_id", paymentGatewayCardId);
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void preregisterCard(String cardId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Preregister credit card");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/payment/card/" + cardId + "/preregister";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void preautorizeCard(String cardId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Preautorize credit card");
        // Unlike preregisterCard, this step is a GET, so the common values go in the query string.
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/payment/card/" + cardId + "/preautorize";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void setDefaultCreditCard(String cardId, String orderId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Set default credit card");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/payment/card/" + cardId + "/default";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        params = addCommonParams(params);
        // order_id is put after the common values; the order makes no difference to the resulting
        // JSON object.
        if (!StringUtil.isNullOrEmpty(orderId)) {
            JSONUtil.put(params, "order_id", orderId);
        }
        sendPut(url, headers, params, resultHandler);
    }

    public void deleteCreditCard(String cardId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Delete credit card");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/payment/card/" + cardId;
        // The common values go in the URL here, and the DELETE body is an empty object.
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        sendDelete(url, headers, params, resultHandler);
    }

    public void loadPaymentMeans(String paymentTypeId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load payment means");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/payments";
        // Added before the common values, so the query starts ?payment_type_id=X&app_key=…. A null
        // id is concatenated as the text "null".
        url = addParam(url, "payment_type_id", paymentTypeId);
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadMyReservedOrders(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load my reserved orders");
        // The path already carries ?my_own=1, so addParam joins every common value with '&'. The
        // company variants below differ only in my_own=0.
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/reserved?my_own=1";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadCompanyReservedOrders(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load company reserved orders");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/reserved?my_own=0";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadMyHistoryOrders(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load my history orders");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/history?my_own=1";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadCompanyHistoryOrders(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load company history orders");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/history?my_own=0";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadMyAssignedOrder(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load my assigned order");
        // Returns the order assigned to the session's user; the user is identified only by the
        // session-id header.
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/myassigned";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadDrivers(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load drivers");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/drivers";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadVehicles(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load vehicles");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/vehicles";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadOrder(String orderId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load order " + orderId);
        // The order id is placed in the path unencoded. Every per-order method below builds
        // /auth/order/<id>/… the same way.
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId;
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void rateOrder(String orderId, int stars, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Rate order " + orderId);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId + "/rate";
        JSONObject params = new JSONObject();
        // The star count is sent as a decimal string, e.g. 4 becomes "4".
        JSONUtil.put(params, "rating", String.valueOf(stars));
        params = addCommonParams(params);
        Map<String, String> headers = buildHeaders();
        sendPut(url, headers, params, resultHandler);
    }

    public void loadCurrentOrder(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load current orders");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/current";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadWaitingOrder(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load waiting orders");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/waiting";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadReservedWaitingOrder(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load reserved and waiting orders");
        // Same pattern as the current and waiting loads; only the last path segment changes.
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/reserved_waiting";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadNotices(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load notices");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/notices";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void updateNotice(String id, int status, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load notices");
        // The common values are added twice: to the query string here and again to the JSON body
        // at 506.
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/notices/" + id + "/status";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        // The int status is sent as a string, the same convention as rating and wait_min.
        JSONUtil.put(params, "status", String.valueOf(status));
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void loadRating(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load my rating");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/rating";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadMyStatistic(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load my statistic");
        // my_own=1 and my_own=0 select the two statistic views; both need the session header.
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/statistic?my_own=1";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadUserStatistic(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load user statistic");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/statistic?my_own=0";
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadCompanyDriversLocation(String vehicleTypeId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load company drivers with vehicle type = " + vehicleTypeId);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/location/driver_in_company";
        // vehicle_type_id is added by hand with '?' only when present; addCommonParams then
        // continues with '&' or starts with '?' if it was skipped.
        if (!StringUtil.isNullOrEmpty(vehicleTypeId)) {
            url += "?vehicle_type_id=" + vehicleTypeId;
        }
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadDriversAroundLocation(JSONObject location, String vehicleTypeId, final IServiceResultHandler resultHandler) {
        // location must be non-null, because the log line calls toString on it before the URL is
        // built.
        LogUtil.d(getClass(), "Load drivers around location " + location.toString() + ", vehicle type = " + vehicleTypeId);
        // vehicle_type_id is always appended; a null id becomes the text "null" through string
        // concatenation.
        String url = Configuration.getInstance(context).getRestUrl() + "/location/driver?lat=" + JSONUtil.getString(location, "lat")
            + "&lng=" + JSONUtil.getString(location, "lng") + "&vehicle_type_id=" + vehicleTypeId;
        url = addCommonParams(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadClosestDriver(JSONObject location, String vehicleTypeId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load drivers around location");
        // Public variant of the nearby lookup: no session header is sent.
        String url = Configuration.getInstance(context).getRestUrl() + "/location/driver/closest?lat=" + JSONUtil.getString(location, "lat")
                + "&lng=" + JSONUtil.getString(location, "lng") + "&vehicle_type_id=" + vehicleTypeId;
        url = addCommonParams(url);
        sendGet(url, null, resultHandler);
    }

    public void loadClosestDriver(LatLng location, String vehicleTypeId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load drivers around location");
        // The doubles are written with Java's default Double formatting. 48.8566 stays "48.8566",
        // but a value such as 0.0001 becomes "1.0E-4".
        String url = Configuration.getInstance(context).getRestUrl() + "/location/driver/closest?lat=" + location.latitude
                + "&lng=" + location.longitude + "&vehicle_type_id=" + vehicleTypeId;
        url = addCommonParams(url);
        sendGet(url, null, resultHandler);
    }

    public void payOrder(String orderId, String paymentTypeId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Pay order " + orderId);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId + "/pay";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        // payment_type_id is sent only when non-empty, so an empty id leaves the choice to the
        // server.
        if (!StringUtil.isNullOrEmpty(paymentTypeId)) {
            JSONUtil.put(params, "payment_type_id", paymentTypeId);
        }
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void updateToAddressOfOrder(String orderId, JSONObject params, String distance, String duration, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Update to address of the order " + orderId);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId + "/to_address";
        Map<String, String> headers = buildHeaders();
        // The caller's location object is nested under "to_loc". The order id is sent both in the
        // path and as "id", with distance and duration as strings.
        JSONObject param = new JSONObject();
        JSONUtil.put(param, "to_loc", params);
        JSONUtil.put(param, "id", orderId);
        JSONUtil.put(param, "duration", duration);
        JSONUtil.put(param, "distance", distance);
        LogUtil.d(getClass(), "Update to address params: " + param.toString());
        param = addCommonParams(param);
        sendPut(url, headers, param, resultHandler);
    }

    public void finishOrder(String orderId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Finish order " + orderId);
        // This and the state changes that follow (end, start, cancel, accept, topick, atpick,
        // absent, deny) are PUTs to /auth/order/<id>/<action>. Their body holds only app_key and
        // lang.
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId + "/finish";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void endTrip(String orderId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "End trip for order " + orderId);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId + "/end";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void startTrip(String orderId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Start trip for order " + orderId);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId + "/start";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void cancelOrder(String orderId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Cancel order " + orderId);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId + "/cancel";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void acceptOrder(String orderId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Accept order " + orderId);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId + "/accept";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void toPick(String orderId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "To pick for order " + orderId);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId + "/topick";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void atPick(String orderId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "At pick for order " + orderId);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId + "/atpick";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void absent(String orderId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Passenger absent in order " + orderId);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId + "/absent";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void onboard(String orderId, int waitMinutes, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Onboard for order " + orderId);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId + "/onboard";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        // onboard is the one transition with a payload: the waiting minutes go as a string under
        // "wait_min".
        JSONUtil.put(params, "wait_min", String.valueOf(waitMinutes));
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void denyOrder(String orderId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Deny order " + orderId);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId + "/deny";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    public void deleteOrder(String orderId, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Delete order " + orderId);
        // Same path as loadOrder, but with DELETE; the body carries only the common values.
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/" + orderId;
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        params = addCommonParams(params);
        sendDelete(url, headers, params, resultHandler);
    }

    public void assignOrder(JSONObject params, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Assign order");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order/assign";
        Map<String, String> headers = buildHeaders();
        // The caller's object, with app_key and lang added, is sent as the whole assignment
        // request; nothing else is checked here.
        JSONObject param = addCommonParams(params);
        sendPut(url, headers, param, resultHandler);
    }

    public void createOrder(JSONObject params, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Create order");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/order";
        Map<String, String> headers = buildHeaders();
        // The order body is built entirely by the caller; this method adds only the common values
        // and the session header.
        JSONObject param = addCommonParams(params);
        sendPost(url, headers, param, resultHandler);
    }

    /**
     * Builds the same kind of query as getPrice, but without vehicle_type_id, going_order_id,
     * promo_code or company_id. The location ids and postal codes are again optional.
     */
    public void getDrivers(JSONObject params, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Get candidate drivers for order");
        String url = Configuration.getInstance(context).getRestUrl() + "/order/drivers";

        JSONObject fromLoc = JSONUtil.getJSONObject(params, "from_loc");
        JSONObject toLoc = JSONUtil.getJSONObject(params, "to_loc");
        url = addParam(url, "from_lat", JSONUtil.getString(fromLoc, "lat"));
        url = addParam(url, "from_lng", JSONUtil.getString(fromLoc, "lng"));
        url = addParam(url, "to_lat", JSONUtil.getString(toLoc, "lat"));
        url = addParam(url, "to_lng", JSONUtil.getString(toLoc, "lng"));
        url = addParam(url, "order_type", JSONUtil.getString(params, "order_type"));
        url = addParam(url, "payment_type_id", JSONUtil.getString(params, "payment_type_id"));
        url = addParam(url, "duration", JSONUtil.getString(params, "duration"));
        url = addParam(url, "distance", JSONUtil.getString(params, "distance"));
        String fromId = JSONUtil.getString(fromLoc, "id");
        if (!StringUtil.isNullOrEmpty(fromId)) {
            url = addParam(url, "from_id", fromId);
        }
        String toId = JSONUtil.getString(toLoc, "id");
        if (!StringUtil.isNullOrEmpty(toId)) {
            url = addParam(url, "to_id", toId);
        }
        String fromPostalCode = JSONUtil.getString(fromLoc, "postal_code");
        if (!StringUtil.isNullOrEmpty(fromPostalCode)) {
            url = addParam(url, "from_postal_code", fromPostalCode);
        }
        String toPostalCode = JSONUtil.getString(toLoc, "postal_code");
        if (!StringUtil.isNullOrEmpty(toPostalCode)) {
            url = addParam(url, "to_postal_code", toPostalCode);
        }
        url = addCommonParams(url);
        sendGet(url, null, null, resultHandler);
    }

    public void registerPush() {
        // GCMRegistrar returns an empty string when the device has no registration id yet, which
        // is the case tested next.
        final String regId = GCMRegistrar.getRegistrationId(context);
        LogUtil.d(getClass(), "Reg id = " + regId);
        if (regId.equals("")) {
            LogUtil.d(getClass(), "Registering with GCM");
            // Registration with GCM is started here, and nothing is sent to the backend in this
            // branch.
            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
        } else {
            // Device is already registered on GCM, check server.
            if (GCMRegistrar.isRegisteredOnServer(context)) {
                LogUtil.d(getClass(), "Already registered with GCM");
            }
            LogUtil.d(getClass(), "Register with backend " + regId);
            // register with backend
            new BundleService(context).saveDeviceToken(regId);
            // The outcome is only logged; a failed backend registration is not retried here.
            registerDeviceToken(regId, new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult serviceResult) {
					LogUtil.d(getClass(), serviceResult.toString());
                }
            });
        }
    }

    private Map<String, String> buildHeaders() {
        // The session id is looked up on each call rather than kept in this class, so requests
        // made after a new login carry the new session.
        Map<String, String> headers = new HashMap<String, String>();
        String sessionId = new BundleService(context).loadUserSessionId();
        headers.put("session-id", sessionId);
        return headers;
    }

    public void loginByToken(String token, String facebookId, IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Login by token");
        String url = Configuration.getInstance(context).getRestUrl() + "/login_by_access_token";
        Map<String, String> params = new HashMap<String, String>();
        params.put("fb_access_token", token);
        params.put("fb_account_id", facebookId);
        params = addCommonParams(params);
        // "app" is put after the common values. Since the keys differ, addCommonParams neither
        // removes it nor is overwritten by it.
        params.put("app", "2");
        // The map is converted to a JSONObject for the POST; no session header is sent because the
        // login creates the session.
        sendPost(url, null, new JSONObject(params), resultHandler);
    }

    public void login(String email, String password, IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Login");
        String url = Configuration.getInstance(context).getRestUrl() + "/login";
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);
        params = addCommonParams(params);
        params.put("app", "2");
        sendPost(url, null, new JSONObject(params), resultHandler);
    }

    public void logout(IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Logout");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/logout";
        // Only app_key is added here: no timestamp and no lang, unlike the other GET calls.
        url = addAppKey(url);
        Map<String, String> headers = buildHeaders();
        sendGet(url, headers, resultHandler);
    }

    public void loadConfig(final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Load config");
        // Public and unauthenticated; the common values go in the query string.
        String url = Configuration.getInstance(context).getRestUrl() + "/config";
        url = addCommonParams(url);
        sendGet(url, null, resultHandler);
    }

    public void registerDeviceToken(IServiceResultHandler resultHandler) {
        // Resends the token that registerPush saved through BundleService.
        String deviceToken = new BundleService(context).loadDeviceToken();
        registerDeviceToken(deviceToken, resultHandler);
    }

    public void registerDeviceToken(final String deviceToken, IServiceResultHandler resultHandler) {
        String userId = new BundleService(context).loadUserId();
        LogUtil.d(getClass(), "Register device " + deviceToken);
        // The token is stored and GCM's registered-on-server flag is set before the request goes
        // out, whatever its outcome.
        DataService.storeDeviceToken(deviceToken, context);
        GCMRegistrar.setRegisteredOnServer(context, true);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/registerpush";
        // Only the timestamp goes in the URL; app_key and lang are merged into the body map at
        // 833.
        url = addRandomParam(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("device_token", deviceToken);
        params.put("alert", "1");
        params.put("badge", "1");
        params.put("sound", "1");
        params.put("os", "android");
        // api_key is read from the same app_key string resource that addCommonParams sends as
        // app_key.
        params.put("api_key", context.getString(R.string.app_key));
        params = addCommonParams(params);

        sendPost(url, buildHeaders(), new JSONObject(params), resultHandler);
    }

    public void unregisterDevice() {
        // Reads token and user id through DataService rather than BundleService. Nothing is sent
        // when no token is stored.
        String deviceToken = DataService.loadDeviceToken(context);
        String userId = DataService.loadUserId(context);
        LogUtil.d(getClass(), "Unregister device " + deviceToken);
        if (!StringUtil.isNullOrEmpty(deviceToken)) {
            String url = Configuration.getInstance(context).getRestUrl() + "/auth/registerpush/" + deviceToken;
            url = addRandomParam(url);
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            params.put("device_token", deviceToken);
            params.put("os", "android");
            params = addCommonParams(params);

            // No result handler is supplied, so the caller gets no notice of the outcome.
            IServiceResultHandler resultHandler = null;
            sendDelete(url, buildHeaders(), new JSONObject(params), resultHandler);
        }
    }

    public void registerClient(JSONObject params, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Register client");
        String url = Configuration.getInstance(context).getRestUrl() + "/user/client";
        // Registration posts carry the timestamp in the URL and the common values in the caller's
        // JSON body, with no session header.
        url = addRandomParam(url);

        sendPost(url, null, addCommonParams(params), resultHandler);
    }

    public void registerDriver(JSONObject params, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Register driver");
        String url = Configuration.getInstance(context).getRestUrl() + "/user/driver";
        url = addRandomParam(url);

        sendPost(url, null, addCommonParams(params), resultHandler);
    }

    public void addCardJSON(String cardData, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Save card token");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/card";
        JSONObject params = new JSONObject();
        // The card data is sent as a single string under "data" in the body of an authenticated
        // POST.
        JSONUtil.put(params, "data", cardData);
        params = addCommonParams(params);
        Map<String, String> headers = buildHeaders();
        sendPost(url, headers, params, resultHandler);
    }

    public void activateClient(String code, String email, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Activate client");
        String url = Configuration.getInstance(context).getRestUrl() + "/user/activate";
        Map<String, String> params = new HashMap<String, String>();
        // Both values pass through StringUtil.getNotNull before they are put into the map, which
        // is then sent as JSON in a PUT.
        params.put("email", StringUtil.getNotNull(email));
        params.put("activation_code", StringUtil.getNotNull(code));
        params = addCommonParams(params);
        sendPut(url, null, new JSONObject(params), resultHandler);
    }

    public void uploadPhoto(String filePath, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Upload photo");
        // user_id goes in the query string, and none of the common parameters are added to this
        // request.
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/photo?user_id=" + new BundleService(context).loadUserId();
        File file = new File(filePath);
        // MultipartBody.create is the static RequestBody.create inherited by MultipartBody. The
        // body is therefore the raw file bytes typed image/png, not a multipart form.
        RequestBody formBody = MultipartBody.create(MediaType.parse("image/png"), file);
        String sessionId = new BundleService(context).loadUserSessionId();
        // The session header is added by hand because this request does not go through
        // buildHeaders and the inherited senders.
        Request request = new Request.Builder().url(url).put(formBody)
                .addHeader("session-id", sessionId)
                .build();
        // A new OkHttpClient is created for each upload.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Network or IO failure: only the message text is passed on, with null JSON.
                e.printStackTrace();
                LogUtil.d(getClass(), "Failure 1: " + e.getLocalizedMessage());
                // OkHttp calls back on a background thread. Posting to the main looper, 10 ms
                // later, makes processServiceResult and the caller's handler run on the UI thread.
                Handler threadHandler = new Handler(Looper.getMainLooper());
                threadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processServiceResult(e.getLocalizedMessage(), null, resultHandler);
                    }
                }, 10);
            }

            @Override
            public void onResponse(Call call, final Response response)
                    throws IOException {
                LogUtil.d(getClass(),
                        "---------- Received response code: " + response.code());
                // A non-2xx status is reported through its status message alone, and the response
                // is closed before the main-thread task runs.
                if (!response.isSuccessful()) {
                    LogUtil.d(getClass(),
                            "Failure 1: " + response.message());
                    response.close();
                    Handler threadHandler = new Handler(Looper.getMainLooper());
                    threadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            processServiceResult(response.message(), null, resultHandler);
                        }
                    }, 10);
                } else {
                    // Reads the whole body as one string. A success reply that is not valid JSON
                    // falls into the JSONException branch and is reported as an error message.
                    String responseValue = response.body().string();
                    LogUtil.d(getClass(),
                            "---------- Received response: " + responseValue);
                    try {
                        final JSONObject jsonObject = new JSONObject(responseValue);
                        Handler threadHandler = new Handler(Looper.getMainLooper());
                        threadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // On success the parsed object is passed with a null message, the
                                // reverse of the failure calls.
                                processServiceResult(null, jsonObject, resultHandler);
                            }
                        }, 10);
                    }
                    catch (final JSONException e) {
                        Handler threadHandler = new Handler(Looper.getMainLooper());
                        threadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processServiceResult(e.getLocalizedMessage(), null, resultHandler);
                            }
                        }, 10);
                    }
                }
            }

        });
    }

    public void updateProfile(JSONObject params, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Update user profile");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/profile";
        // Adds only the timestamp to the URL; app_key and lang go into the caller's JSON body.
        url = addRandomParam(url);
        JSONObject object = addCommonParams(params);
        Map<String, String> headers = buildHeaders();
        sendPost(url, headers, object, resultHandler);
    }

    public void changePassword(String currentPassword, String newPassword, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Change password");
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/password";
        url = addRandomParam(url);
        JSONObject params = new JSONObject();
        // Both passwords pass through StringUtil.getNotNull before going into the PUT body.
        JSONUtil.put(params, "current_password", StringUtil.getNotNull(currentPassword));
        JSONUtil.put(params, "new_password", StringUtil.getNotNull(newPassword));
        params = addCommonParams(params);
        Map<String, String> headers = buildHeaders();
        sendPut(url, headers, params, resultHandler);
    }

    public void updateLocation(LatLng latLng, final IServiceResultHandler resultHandler) {
        LogUtil.d(getClass(), "Update driver location at " + latLng.latitude + ", " + latLng.longitude);
        String url = Configuration.getInstance(context).getRestUrl() + "/auth/location";
        Map<String, String> headers = buildHeaders();
        JSONObject params = new JSONObject();
        // Coordinates are put as numbers here, unlike the string values used for rating, status
        // and wait_min.
        JSONUtil.put(params, "lat", latLng.latitude);
        JSONUtil.put(params, "lng", latLng.longitude);
        params = addCommonParams(params);
        sendPut(url, headers, params, resultHandler);
    }

    /**
     * Builds a nested order body: from holds the location and the sender's user id, to holds the
     * location and the recipient. Coordinates are turned into strings and the booked flag into "1"
     * or "0". The order's from and to locations must be non-null, because their latitude and
     * longitude are read directly.
     */
    private JSONObject convertToParams(Order order) {
        JSONObject sender = new JSONObject();
        JSONUtil.put(sender, "user_id", DataService.loadUserId(context));
        JSONObject fromLocation = new JSONObject();
        JSONUtil.put(fromLocation, "latitude", String.valueOf(order.getFromLocation().latitude));
        JSONUtil.put(fromLocation, "longitude", String.valueOf(order.getFromLocation().longitude));
        JSONUtil.put(fromLocation, "address", order.getFromAddress());
        JSONObject from = new JSONObject();
        JSONUtil.put(from, "location", fromLocation);
        JSONUtil.put(from, "sender", sender);

        JSONObject toLocation = new JSONObject();
        JSONUtil.put(toLocation, "latitude", String.valueOf(order.getToLocation().latitude));
        JSONUtil.put(toLocation, "longitude", String.valueOf(order.getToLocation().longitude));
        JSONUtil.put(toLocation, "address", order.getToAddress());
        JSONObject to = new JSONObject();
        JSONUtil.put(to, "location", toLocation);
        JSONUtil.put(to, "recipient", order.getRecipient());

        JSONObject params = new JSONObject();
        JSONUtil.put(params, "from", from);
        JSONUtil.put(params, "to", to);
        JSONUtil.put(params, "distance", order.getDistance());
        JSONUtil.put(params, "is_booked", order.isBooked() ? "1" : "0");
        JSONUtil.put(params, "start_time", order.getStartTime());
        JSONUtil.put(params, "packages", order.getPackages());
        JSONUtil.put(params, "vehicle_type_id", order.getVehicleTypeId());
        JSONUtil.put(params, "delivery_code", order.getDeliveryCode());
        JSONUtil.put(params, "promo_code", order.getPromoCode());

        return params;
    }

    private Map<String, String> addCommonParams(Map<String, String> params) {
        // A null map is replaced by a new HashMap, so callers always get a usable map back.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // HashMap.put overwrites, so any app_key or lang the caller already set is replaced by
        // these values.
        params.put("app_key", context.getString(R.string.app_key));
        params.put("lang", StringUtil.getLanguage());
        return params;
    }

    private JSONObject addCommonParams(JSONObject params) {
        // A null object is replaced with a new JSONObject, so registerClient and similar calls
        // still send the common values when given null.
        if (params == null) {
            params = new JSONObject();
        }
        JSONUtil.put(params, "app_key", context.getString(R.string.app_key));
        JSONUtil.put(params, "lang", StringUtil.getLanguage());
        return params;
    }

    /**
     * Same steps as the Map overload of addCommonParams.
     */
    private Map<String, String> addCommonToParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("app_key", context.getString(R.string.app_key));
        params.put("lang", StringUtil.getLanguage());
        return params;
    }

    private String addCommonParams(String url) {
        // Applied in a fixed order: app_key first, then the "android" timestamp, then lang. B
        // becomes B?app_key=<key>&android=<millis>&lang=<lang>, and B?x=1 becomes B?x=1&app_key=….
        return addLang(addRandomParam(addAppKey(url)));
    }

    private String addAppKey(String url) {
        String appKey = context.getString(R.string.app_key);
        return addParam(url, "app_key", appKey);
    }

    // Timestamp parameter to defeat caching
    private String addRandomParam(String url) {
        // Milliseconds since the epoch. Two calls in the same millisecond produce identical URLs.
        Date d = new Date();
        long time = d.getTime();
        return addParam(url, "android", String.valueOf(time));
    }

    private String addLang(String url) {
        return addParam(url, "lang", StringUtil.getLanguage());
    }

    private String addParam(String url, String key, String value) {
        // Looks for a '?' anywhere in the URL to choose the separator. addParam("/a", "k", "v")
        // gives "/a?k=v", and addParam("/a?x=1", "k", "v") gives "/a?x=1&k=v". Neither key nor
        // value is encoded, and a null value is appended as "null".
        if(url.contains("?")) {
            return url + "&" + key + "=" + value;
        }
        else {
            return url + "?" + key + "=" + value;
        }
    }

    private void downloadIcons() {
        // Loads each stored vehicle type's three icon variants, so 4 vehicle types mean 12
        // requests. Each request goes to the shared ImageLoader with a null listener, so only the
        // loader's own caching keeps the result.
        List<JSONObject> vehicleTypes = DataService.loadVehicleTypes(context);
        String[] keys = {"selected", "unselected", "map"};
        for (JSONObject vehicleType : vehicleTypes) {
            for (int i = 0; i < keys.length; i++) {
                String url = DataService.getIconUrlOfVehicleType(vehicleType, keys[i], context);
                ImageLoader.getInstance().loadImage(url, null);
            }
        }
    }
}
