package com.bb.vtc.util;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.bb.corelib.handler.IMenuHandler;
import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LocationUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import org.json.JSONObject;

/**
 * Order helpers shared by the screens. The order "status" is a bit set (Constant.ORDER_STATUS_*),
 * and times are "yyyy-MM-dd HH:mm:ss" strings.
 */
public abstract class BaseOrderUtil {

  /**
   * The "status" field as an int, or -1 when it is missing or not a whole number.
   */
  public static int getStatus(JSONObject order) {
    try {
      return Integer.parseInt(JSONUtil.getString(order, Constant.KEY_STATUS));
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  private static boolean hasStatus(JSONObject order, int statusBit) {
    int status = getStatus(order);
    return status != -1 && (status & statusBit) > 0;
  }

  /**
   * "0" immediate, "1" reservation.
   */
  public static String getOrderType(JSONObject order) {
    return JSONUtil.getString(order, Constant.KEY_ORDER_TYPE);
  }

  public static boolean isReservation(JSONObject order) {
    return Constant.ORDER_TYPE_RESERVATION.equals(getOrderType(order));
  }

  public static boolean isCancelled(JSONObject order) {
    return hasStatus(order, Constant.ORDER_STATUS_CANCELLED);
  }

  private static Date loadPickTime(JSONObject order) {
    return DateUtil.parseDate(JSONUtil.getString(order, Constant.KEY_PICK_TIME), Constant.FORMAT_DATE_TIME_BACKEND);
  }

  /**
   * True for a reservation whose pick time is still to come.
   */
  public static boolean isAtPickBeforePickTime(JSONObject order) {
    Date pickTime = loadPickTime(order);
    return isReservation(order) && pickTime != null && new Date().before(pickTime);
  }

  /**
   * True once the pick time has come.
   */
  public static boolean isOverPickTime(JSONObject order) {
    Date pickTime = loadPickTime(order);
    return pickTime != null && !new Date().before(pickTime);
  }

  /**
   * Offered to the driver (assigned), not yet accepted and not cancelled.
   */
  private static boolean isOffered(JSONObject order) {
    return hasStatus(order, Constant.ORDER_STATUS_ASSIGNED) && !hasStatus(order, Constant.ORDER_STATUS_ACCEPTED)
        && !isCancelled(order);
  }

  /**
   * An offered order whose acceptance window (accept_remain_second) has run out.
   */
  public static boolean isAcceptanceOver(JSONObject order) {
    return isOffered(order) && JSONUtil.getIntFromString(order, Constant.KEY_ACCEPT_REMAIN_SECOND) <= 0;
  }

  /**
   * An offered order the driver can still accept.
   */
  public static boolean isValidAssignedOrder(JSONObject order, Context context) {
    return isOffered(order) && JSONUtil.getIntFromString(order, Constant.KEY_ACCEPT_REMAIN_SECOND) > 0;
  }

  public static boolean isEqualStatus(JSONObject order1, JSONObject order2) {
    return getStatus(order1) == getStatus(order2);
  }

  public static boolean isSameOrder(JSONObject order1, JSONObject order2) {
    String orderId = JSONUtil.getString(order1, Constant.KEY_ID);
    return !StringUtil.isNullOrEmpty(orderId) && orderId.equals(JSONUtil.getString(order2, Constant.KEY_ID));
  }

  /**
   * The driver's stored location against the pick place, in meters. False when the location is
   * unknown or Configuration.minDistanceToPickPlace is 0.
   */
  public static boolean isFarFromPickPlace(JSONObject order, Context context) {
    LatLng currentLocation = new BundleService(context).loadCurrentLocation();
    long minDistance = Configuration.getInstance(context).minDistanceToPickPlace();
    if (currentLocation == null || minDistance <= 0) {
      return false;
    }
    LatLng pickLocation = DataUtil.getLocation(JSONUtil.getJSONObject(order, "from_loc"), "lat", "lng");
    return LocationUtil.distanceBetweenLocations(currentLocation, pickLocation) > minDistance;
  }

  /**
   * Seconds since the stored at-pick time (server clock), with now moved to the server clock by
   * the stored time shift. 0 when no at-pick time is stored for the order.
   */
  public static long loadAlreadyWaitSeconds(JSONObject order, Context context) {
    BundleService bundleService = new BundleService(context);
    Date atPickTime = bundleService.loadAtPickTime(JSONUtil.getString(order, Constant.KEY_ID));
    if (atPickTime.getTime() == 0) {
      return 0;
    }
    long serverNow = new Date().getTime() - bundleService.loadTimeShift() * 1000L;
    return (serverNow - atPickTime.getTime()) / 1000;
  }

  public static String getDistance(JSONObject order, Context context) {
    return DataUtil.formatDistance(JSONUtil.getString(order, Constant.KEY_DISTANCE),
        new BundleService(context).loadDistanceUnit());
  }

  public static String getDuration(JSONObject order, Context context) {
    return DataUtil.formatDuration(JSONUtil.getString(order, Constant.KEY_DURATION),
        new BundleService(context).loadTimeUnit());
  }

  /**
   * The accepted share of all answered requests, as text with two decimals and " %", e.g. 3
   * accepted and 1 denied give "75.00 %". A null or empty count counts as 0.
   */
  public static String calculateAcceptanceRate(String acceptCount, String denyCount) {
    if ("0".equals(acceptCount) && "0".equals(denyCount)) {
      return "0.00 %";
    }
    double numerator = 0, denominator = 0;
    if (!StringUtil.isNullOrEmpty(acceptCount)) {
      numerator = Double.parseDouble(acceptCount);
    }
    if (!StringUtil.isNullOrEmpty(denyCount)) {
      denominator = Double.parseDouble(denyCount);
    }
    if (numerator + denominator == 0) {
      return "0.00 %";
    }
    double acceptanceRate = 100 * (numerator) / (numerator + denominator);
    return String.format("%.2f %s", acceptanceRate, "%");
  }

  /**
   * The average rating: points divided by the number of ratings, 0 when the count is "0".
   */
  public static double calculateRatingCount(String ratingCount, String ratingPoint) {
    if ("0".equals(ratingCount)) {
      return 0;
    }
    return Double.parseDouble(ratingPoint) / Double.parseDouble(ratingCount);
  }

  /**
   * Shows the order's number and status_name in a Snackbar over the given view. A tap opens the
   * matching screen through the menu handler.
   */
  public static void showTopMessage(final JSONObject order, final Context context, View view,
      final IMenuHandler menuHandler) {
    String message = context.getString(R.string.top_message_order_status,
        JSONUtil.getString(order, Constant.KEY_ORDER_NUMBER), JSONUtil.getString(order, Constant.KEY_STATUS_NAME));
    final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
    snackbar.getView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        snackbar.dismiss();
        if (menuHandler != null) {
          openOrder(order, context, menuHandler);
        }
      }
    });
    snackbar.show();
  }

  public static void showTopMessage(JSONObject order, Activity activity, IMenuHandler menuHandler) {
    showTopMessage(order, activity, activity.findViewById(android.R.id.content), menuHandler);
  }

  /**
   * An order still to accept opens the assigned-order screen, a driver's reservation the reserved
   * orders, anything else the current orders.
   */
  private static void openOrder(JSONObject order, Context context, IMenuHandler menuHandler) {
    String orderId = JSONUtil.getString(order, Constant.KEY_ID);
    if (isValidAssignedOrder(order, context)) {
      menuHandler.selectAssignedOrder(order);
    } else if (isReservation(order) && new BundleService(context).isDriver()) {
      menuHandler.selectReservedOrders(orderId);
    } else {
      menuHandler.selectCurrentOrders(orderId);
    }
  }

  public abstract String buildCancelAlert(JSONObject order, Context context);
}
