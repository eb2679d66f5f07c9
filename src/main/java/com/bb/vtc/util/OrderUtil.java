/*
 * Turns an order's JSON into user-facing status and cancellation text. The status is read through
 * the inherited getStatus, and the client role through BundleService.
 */
package com.bb.vtc.util;

import android.content.Context;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;

import org.json.JSONObject;

public class OrderUtil extends BaseOrderUtil {

  /**
   * The status is a bit mask tested from the latest stage back to the earliest, and the first set
   * bit in that order wins; a status with both the accepted and the started bits reads as on the
   * road. Cancelled is checked first, so it overrides every progress bit, and no matching bit
   * gives an empty string.
   */
  public static String buildOrderLongStatus(JSONObject order, Context context) {
    String orderStatus = "";

    int status = getStatus(order);
    if ((status & Constant.ORDER_STATUS_CANCELLED) > 0) {
      orderStatus = context.getString(R.string.order_is_cancelled);
    } else if ((status & Constant.ORDER_STATUS_FINISHED) > 0) {
      orderStatus = context.getString(R.string.trip_is_terminated);
    } else if ((status & Constant.ORDER_STATUS_ENDED) > 0) {
      orderStatus = context.getString(R.string.arrived_to_destination);
    } else if ((status & Constant.ORDER_STATUS_STARTED) > 0) {
      orderStatus = context.getString(R.string.on_road_to_destination);
    } else if ((status & Constant.ORDER_STATUS_ON_BOARD) > 0) {
      orderStatus = context.getString(R.string.on_board);
    } else if ((status & Constant.ORDER_STATUS_AT_PICK) > 0) {
      orderStatus = context.getString(R.string.driver_arrived_at_pick);
    } else if ((status & Constant.ORDER_STATUS_TO_PICK) > 0) {
      orderStatus = context.getString(R.string.driver_to_pick);
    } else if ((status & Constant.ORDER_STATUS_ACCEPTED) > 0) {
      orderStatus = context.getString(R.string.st_confirmed);
    } else if ((status & Constant.ORDER_STATUS_DENIED) > 0) {
      orderStatus = context.getString(R.string.order_is_denied);
    }
    return orderStatus;
  }

  @Override
  public String buildCancelAlert(JSONObject order, Context context) {
    String alert;
    BundleService bundleService = new BundleService(context);
    if (bundleService.isClient()) {
      JSONObject price = JSONUtil.getJSONObject(order, "price");
      JSONObject currency = JSONUtil.getJSONObject(price, "currency");
      alert =
          String.format(
              context.getString(R.string.order_already_cancelled_with_price),
              JSONUtil.getString(price, "total"),
              JSONUtil.getString(currency, "symbol"));
    } else {
      alert = context.getString(R.string.order_already_cancelled);
    }
    return alert;
  }
}
