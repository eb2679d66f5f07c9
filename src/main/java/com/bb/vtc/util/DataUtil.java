/*
 * Static helpers that turn backend JSON values and strings into display text and back. Addresses
 * are compared by text plus coordinates, and profile and trip JSON is read by fixed keys. Dates
 * move between fixed backend patterns and app patterns taken from string resources. Phone numbers
 * are checked and split with libphonenumber by trying each supported region. Prices, distances and
 * durations are formatted with a unit supplied by the caller or loaded from BundleService, and
 * missing values become placeholders such as "---" or "0". The class keeps no state, so its
 * methods can be called in any order.
 */
package com.bb.vtc.util;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LocationUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.DataService;
import com.google.android.gms.maps.model.LatLng;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class DataUtil {

  /**
   * Two addresses match only when both the "address" text and the coordinates read from "lat" and
   * "lng" compare equal, so the same text at different coordinates counts as a different address.
   */
  public static boolean isEqualAddress(JSONObject address1, JSONObject address2) {
    LatLng loc1 = getLocation(address1, "lat", "lng");
    LatLng loc2 = getLocation(address2, "lat", "lng");

    String addressVal1 = JSONUtil.getString(address1, "address");
    String addressVal2 = JSONUtil.getString(address2, "address");

    return StringUtil.equal(addressVal1, addressVal2) && LocationUtil.isEqual(loc1, loc2);
  }

  /**
   * Maps the user type codes "1", "7", "6" and "2" to localized labels; any other value, including
   * null, yields an empty string.
   */
  public static String getUserType(String userType, Context context) {
    return "1".equals(userType)
            ? context.getString(R.string.client)
            : "7".equals(userType)
            ? context.getString(R.string.user_type_driver)
            : "6".equals(userType)
            ? context.getString(R.string.other)
            : "2".equals(userType) ? context.getString(R.string.user_type_auto_enterprener) : "";
  }

  /**
   * True only when both names are empty, so a profile with just a first or just a last name counts
   * as completed.
   */
  public static boolean isClientProfileNotCompleted(JSONObject profile) {
    String firstName = JSONUtil.getString(profile, "first_name");
    String lastName = JSONUtil.getString(profile, "last_name");

    return StringUtil.isNullOrEmpty(firstName) && StringUtil.isNullOrEmpty(lastName);
  }

  /**
   * Falls back to the "mobile" field under the same both-empty rule as
   * isClientProfileNotCompleted; otherwise the name goes through formatName.
   */
  public static String getName(JSONObject profile) {
    String firstName = JSONUtil.getString(profile, "first_name");
    String lastName = JSONUtil.getString(profile, "last_name");

    return StringUtil.isNullOrEmpty(firstName) && StringUtil.isNullOrEmpty(lastName)
            ? JSONUtil.getString(profile, "mobile")
            : formatName(firstName, lastName);
  }

  public static String formatPhone(String phone) {
    // Prefixes "+" to a non-empty number that lacks it, e.g. "33612345678" becomes "+33612345678";
    // null and empty input are returned unchanged.
    return !StringUtil.isNullOrEmpty(phone) && !phone.startsWith("+") ? ("+" + phone) : phone;
  }

  /**
   * The backend side of each conversion uses a fixed pattern (yyyy-MM-dd or yyyy-MM-dd HH:mm:ss),
   * while the app side reads its pattern from the format_date or format_date_time string resource.
   */
  public static String convertBackendDateToAppDate(String backendDate, Context context) {
    return DateUtil.formatDate(backendDate, "yyyy-MM-dd", context.getString(R.string.format_date));
  }

  public static String convertBackendDateTimeToAppDateTime(String backendDate, Context context) {
    return DateUtil.formatDate(
            backendDate, "yyyy-MM-dd HH:mm:ss", context.getString(R.string.format_date_time));
  }

  public static String toBackendDate(Date date) {
    return DateUtil.formatDate(date, "yyyy-MM-dd");
  }

  public static String toBackendDate(String appDate, Context context) {
    return DateUtil.formatDate(
            appDate, context.getString(R.string.format_date), "yyyy-MM-dd");
  }

  public static String toBackendDateTime(Date dateTime) {
    return DateUtil.formatDate(dateTime, "yyyy-MM-dd HH:mm:ss");
  }

  public static String toBackendDateTime(String appDateTime, Context context) {
    return DateUtil.formatDate(
            appDateTime, context.getString(R.string.format_date_time), "yyyy-MM-dd HH:mm:ss");
  }

  public static String toAppDate(Date date, Context context) {
    return DateUtil.formatDate(date, context.getString(R.string.format_date));
  }

  public static String toAppDateTime(Date dateTime, Context context) {
    return DateUtil.formatDate(dateTime, context.getString(R.string.format_date_time));
  }

  /**
   * Date and time are joined with a space and parsed as one string, so time must carry seconds to
   * match yyyy-MM-dd HH:mm:ss.
   */
  public static Date fromBackendDateTime(String date, String time) {
    return DateUtil.parseDate(date + " " + time, "yyyy-MM-dd HH:mm:ss");
  }

  /**
   * phone must be non-null, because startsWith is called on it before any check. Every supported
   * region is tried, and the loop does not stop at a match, so the last region that yields a valid
   * number sets the country code and the national number. A parse exception ends the whole search.
   * The views are updated only when a national number was found; otherwise the picker and the text
   * keep their previous content.
   */
  public static void displayPhoneNumber(
          String phone, TextView txvPhone, CountryCodePicker countryCodePicker) {
    if (!phone.startsWith("+")) phone = "+" + phone;

    int countryCode = 0;
    long nationalNumber = 0;
    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    try {
      for(String diallingRegion :
          phoneNumberUtil.getSupportedRegions()) {
        if (phoneNumberUtil.isPossibleNumber(phone, diallingRegion)) {
          Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(phone, diallingRegion);
          if (phoneNumberUtil.isValidNumber(phoneNumber)) {
            countryCode = phoneNumber.getCountryCode();
            nationalNumber = phoneNumber.getNationalNumber();
          }
        }
      }
    } catch (NumberParseException e) {
      e.printStackTrace();
    }

    if (nationalNumber != 0) {
      countryCodePicker.setCountryForPhoneCode(countryCode);
      txvPhone.setText(String.valueOf(nationalNumber));
    }
  }

  /**
   * Same search as the TextView overload, but it writes into an EditText; because EditText is a
   * TextView, a call with an EditText argument resolves to this more specific overload.
   */
  public static void displayPhoneNumber(
      String phone, EditText edtPhone, CountryCodePicker countryCodePicker) {
    if (!phone.startsWith("+")) phone = "+" + phone;

    int countryCode = 0;
    long nationalNumber = 0;
    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    try {
      for (String diallingRegion : phoneNumberUtil.getSupportedRegions()) {
        if (phoneNumberUtil.isPossibleNumber(phone, diallingRegion)) {
          Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(phone, diallingRegion);
          if (phoneNumberUtil.isValidNumber(phoneNumber)) {
            countryCode = phoneNumber.getCountryCode();
            nationalNumber = phoneNumber.getNationalNumber();
          }
        }
      }
    } catch (NumberParseException e) {
      e.printStackTrace();
    }

    if (nationalNumber != 0) {
      countryCodePicker.setCountryForPhoneCode(countryCode);
      edtPhone.setText(String.valueOf(nationalNumber));
    }
  }

  /**
   * Unlike displayPhoneNumber, this returns at the first region that yields a valid number; a
   * parse exception or no valid region gives false. phone must be non-null.
   */
  public static boolean isValidPhoneNumber(String phone) {
    if (!phone.startsWith("+")) {
      phone = "+" + phone;
    }

    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    try {
      for(String diallingRegion :
          phoneNumberUtil.getSupportedRegions()) {
        if (phoneNumberUtil.isPossibleNumber(phone, diallingRegion)) {
          Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(phone, diallingRegion);
          if (phoneNumberUtil.isValidNumber(phoneNumber)) {
            return true;
          }
        }
      }
    } catch (NumberParseException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Returns the same fixed coordinates on each call.
   */
  public static LatLng getTestLocation() {
    LatLng loc = new LatLng(21.03758,105.798716);
    return loc;
  }

  public static String getCalendarString(int minutes, Context context) {
    String result = "";
    // Values of 0, 1 and negatives all take the singular "minute" label, e.g. 0 gives "0 minute".
    if (minutes <= 1) {
      result = String.format("%d %s", minutes, context.getString(R.string.minute));
    } else if (minutes < 60) {
      result = String.format("%d %s", minutes, context.getString(R.string.minutes));
    } else {
      // Splits the value into days, hours and minutes, e.g. 1500 gives hours 25, remainMin 0, days
      // 1 and remainHour 1, producing "1 day 1 hour"; parts equal to zero are left out.
      int hours = minutes / 60;
      int remainMin = minutes - hours * 60;
      int days = hours / 24;
      int remainHour = hours - days * 24;
      if (days > 1) {
        result = String.format("%d %s", days, context.getString(R.string.days));
      } else if (days ==1) {
        result = String.format("%d %s", days, context.getString(R.string.day));
      }

      // Each later part is appended with "%s %d %s", so when days is zero the result starts with a
      // space: 125 gives " 2 hours 5 minutes", and exactly 60 gives " 1 hour".
      if (remainHour > 1) {
        result = String.format("%s %d %s", result, remainHour, context.getString(R.string.hours));
      } else if (remainHour == 1) {
        result = String.format("%s %d %s", result, remainHour, context.getString(R.string.hour));
      }

      if (remainMin > 1) {
        result = String.format("%s %d %s", result, remainMin, context.getString(R.string.minutes));
      } else if (remainMin == 1) {
        result = String.format("%s %d %s", result, remainMin, context.getString(R.string.minute));
      }
    }

    return result;
  }

  public static String formatDouble(String val) {
    // getLanguage returns "fr", so every dot is replaced with a comma, e.g. "12.50 €" becomes
    // "12,50 €".
    return getLanguage().equals("fr") ? val.replace('.', ',') : val;
  }

  public static String getLanguage() {
    return "fr";
  }

  /**
   * Unparsable input is treated as 0. The value is divided by 1000 and printed with two decimals
   * in the French or English locale chosen by getLanguage, so "2500" gives "2,50 " followed by the
   * distance unit loaded from BundleService.
   */
  public static String getKmFromM(String m, Context context) {
    double val = 0.0;
    try {
      val = Double.parseDouble(m);
    } catch (NumberFormatException nex) {}
    val = val / 1000;

    return String.format(getLanguage().equals("fr") ? Locale.FRANCE : Locale.ENGLISH,
            "%.2f " + new BundleService(context).loadDistanceUnit(), val);
  }

  /**
   * Below 1000 the value stays in meters with a localized label. From 1000 up it is shown with two
   * decimals and the literal unit "km(s)", e.g. 1500 gives "1.50 km(s)"; the decimal separator
   * follows the device's default locale.
   */
  public static String getDistanceString(int distance, Context context) {
    String s;
    if (distance < 1000) {
      s = String.format("%d %s", distance, context.getString(R.string.meters));
    } else {
      double distanceVal = distance / 1000.0;
      String distanceStr = String.format("%.2f", distanceVal);
      String unit = "km(s)";
      s = String.format("%s %s", distanceStr, unit);
    }
    return s;
  }

  /**
   * The three trip checks compare "trip_status" with "2", "1" and "0"; any other value makes all
   * three return false.
   */
  public static boolean isTripEnd(JSONObject trip) {
    String tripStatus = JSONUtil.getString(trip, "trip_status");
    return "2".equals(tripStatus);
  }

  public static boolean isTripOnWay(JSONObject trip) {
    String tripStatus = JSONUtil.getString(trip, "trip_status");
    return "1".equals(tripStatus);
  }

  public static boolean isTripNotStart(JSONObject trip) {
    String tripStatus = JSONUtil.getString(trip, "trip_status");
    return "0".equals(tripStatus);
  }

  /**
   * An empty or null value gives 0, while a non-numeric value throws NumberFormatException.
   */
  public static double getCoordinate(JSONObject loc, String key) {
    String value = JSONUtil.getString(loc, key);
    return StringUtil.isNullOrEmpty(value) ? 0 : Double.parseDouble(value);
  }

  /**
   * When both keys hold empty values, the result is LatLng(0, 0).
   */
  public static LatLng getLocation(JSONObject address, String keyLat, String keyLng) {
    double lat = getCoordinate(address, keyLat);
    double lng = getCoordinate(address, keyLng);

    return new LatLng(lat, lng);
  }

  /**
   * Delegates to DataService with the vehicle's "vehicle_type_id" string.
   */
  public static boolean isMatchedActiveVehicleType(JSONObject vehicle, Context context) {
    String vehicleTypeId = JSONUtil.getString(vehicle, "vehicle_type_id");
    return DataService.isActiveVehicle(vehicleTypeId, context);
  }

  /**
   * Empty input shows "---". Otherwise the meters are divided by 1000 and printed with two
   * decimals and the given unit, e.g. "2500" with "km" gives "2.50 km". Unlike formatPrice, the
   * separator is not rewritten, so it follows the default locale.
   */
  public static String formatDistance(String distanceInMeter, String distanceUnit) {
    String s;
    if (StringUtil.isNullOrEmpty(distanceInMeter)) {
      s = "---";
    } else {
      double doubleVal = Double.parseDouble(distanceInMeter) / 1000;
      s = String.format("%.2f %s", doubleVal, distanceUnit);
    }
    return s;
  }

  /**
   * A missing duration becomes "0 " plus the unit; any other text is used as it is, without
   * parsing.
   */
  public static String formatDuration(String duration, String timeUnit) {
    return StringUtil.isNullOrEmpty(duration) ? "0 " + timeUnit : String.format("%s %s", duration, timeUnit);
  }

  /**
   * An empty price gives "0 " plus the unit, and "?" becomes "? " plus the unit; anything else
   * must parse as a double. For example, "12.5" with "€" becomes "12.50 €" and then "12,50 €"
   * through formatDouble.
   */
  public static String formatPrice(String price, String currencyUnit) {
    String s;
    if (StringUtil.isNullOrEmpty(price)) {
      s = "0 " + currencyUnit;
    } else if ("?".equals(price)) {
      s = "? " + currencyUnit;
    } else {
      double doubleVal = Double.parseDouble(price);
      String val = String.format("%.2f %s", doubleVal, currencyUnit);
      s = DataUtil.formatDouble(val);
    }

    return s;
  }

  /**
   * The last name is upper-cased and appended, e.g. "Ana" and "Silva" give "Ana SILVA"; with no
   * last name, only firstName is returned.
   */
  public static String formatName(String firstName, String lastName) {
    return !StringUtil.isNullOrEmpty(lastName) ? (firstName + " " + lastName.toUpperCase()) : firstName;
  }

  /**
   * Empty or null text is shown as "---".
   */
  public static String formatText(String text) {
    return StringUtil.isNullOrEmpty(text) ? "---" : text;
  }
}
