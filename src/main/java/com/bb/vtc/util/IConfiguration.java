/*
 * Declares the settings an app configuration must supply: REST, root, legal, terms and page URLs,
 * keys for Google Maps, Google Places, Stripe and Pusher, a few resource ids and numeric limits,
 * and many boolean feature switches. Every member is a getter with no arguments except getPageUrl,
 * which takes a page name and a service flag. The interface declares no setters.
 */
package com.bb.vtc.util;

import org.json.JSONObject;

public interface IConfiguration {
  String getRestUrl();
  String getGoogleMapApiKey();
  String getGooglePlacesAPIKey();
  String getStripeKey();
  String getRootUrl();
  String getPageUrl(String page, boolean isService);
  String getLegalUrl();
  int getNewOrderSoundResource();
  long minDistanceToPickPlace();
  int getIntroRes();

  String getPusherAppKey();
  String getPusherCluster();

  /**
   * Besides the separate key and cluster getters, the Pusher settings can also be read as one
   * JSONObject.
   */
  JSONObject getPusherConfig();
  boolean isPusherEnabled();
  boolean validateCardEnabled();
  boolean waitingEnabled();
  boolean supportReturnTrip();
  boolean supportOneWaitCounter();
  boolean checkAcceptanceOver();
  boolean vehicleMovingEnabled();
  boolean enableReloadOtherOrders();
  boolean driverTrackingEnabled();
  boolean isClientRegisterActivationEnabled();
  boolean filterAddressEnabled();
  boolean forceDriverCancelOverTimeEnabled();
  boolean enableCreateReturnWhenMakeOrder();
  boolean passwordLessClientEnabled();
  boolean passwordLessDriverEnabled();
  boolean enableInAppNotification();
  boolean addOrderToCalendarEnabled();
  boolean allowAtPickBeforePickTime();
  int startSearchingAddressCharsNumber();
  boolean enableClosestVehicleType();
  boolean requiredLoginToAccess();
  boolean enableChooseDriver();
  String getTermConditionUrl();
  boolean passwordLessEnabled();
  boolean invoiceAlertEnabled();
  boolean paymentEnabled();
}
