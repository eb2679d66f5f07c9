/*
 * Mirrors ride orders into the device calendar through the CalendarContract provider. An order
 * JSON becomes an event row whose id is forced to the order id. Its start comes from pick_time,
 * its end is that start plus the duration, and it gets a formatted title. A single alert reminder
 * is attached, with a lead time taken from the reservation_alarm_seconds setting. Because event id
 * equals order id, removeOrderFromCalendar deletes by order id alone. The alarm helpers reload the
 * settings on every call.
 */
package com.bb.vtc.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class EventService {

  /**
   * Returns the number of rows the provider deleted, which is 0 when no event has this id. A
   * non-numeric orderId throws NumberFormatException before any query runs.
   */
  public static int removeOrderFromCalendar(String orderId, Context context) {
    int deletedRecordsCount = 0;
    Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(String.valueOf(orderId)));
    ContentResolver contentResolver = context.getContentResolver();
    deletedRecordsCount = contentResolver.delete(eventUri, null, null);
    return deletedRecordsCount;
  }

  private static String getCalendarUriBase(boolean eventUri) {
    Uri calendarURI = null;
    try {
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
        if (eventUri) {
          calendarURI = Uri.parse("content://calendar/");
        } else {
          calendarURI = Uri.parse("content://calendar/calendars");
        }
      } else {
        if (eventUri) {
          calendarURI = Uri.parse("content://com.android.calendar/");
        } else {
          calendarURI = Uri.parse("content://com.android.calendar/calendars");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return calendarURI.toString();
  }

  public static boolean addOrderToCalendar(JSONObject order,Context context) {
    ContentResolver contentResolver = context.getContentResolver();
    ContentValues values = new ContentValues();
    long orderId=Long.parseLong(JSONUtil.getString(order,"id"));
    Date eventStartDate=buildEventStartDate(order);
    // Always writes into calendar id 1 and sets the row id to the order id, which is what lets
    // deletion by order id work.
    values.put(CalendarContract.Events.CALENDAR_ID, 1);
    values.put(CalendarContract.Events.DTSTART, eventStartDate.getTime());
    values.put(CalendarContract.Events.DTEND, buildEventEndDate(order).getTime());
    values.put(CalendarContract.Events.TITLE, buildEventTitle(order,context));
    values.put(CalendarContract.Events._ID, orderId);
    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
    values.put(CalendarContract.Events.HAS_ALARM, true);
    values.put(CalendarContract.Events.ALL_DAY, 0);
    
    boolean saved = false;
    try {
      Uri eventUri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
      long eventID = Long.parseLong(eventUri.getLastPathSegment());
      ContentValues reminders = new ContentValues();
      reminders.put(CalendarContract.Reminders.MINUTES, buildReminderBefore(eventStartDate,context));
      reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
      reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
      contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
      saved = true;
    } catch (SecurityException ex) {
      Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    } catch (Exception ex) {
      Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }
    return saved;
  }

  public static String buildEventTitle(JSONObject order,Context context) {
    String pickTime=JSONUtil.getString(order,"pick_time");
    // pick_time arrives as yyyy-MM-dd HH:mm:ss and is reformatted with the app's date-time
    // pattern. It then fills the event_title template after the app name.
    String appPickTime=DateUtil.formatDate(pickTime, "yyyy-MM-dd HH:mm:ss", context.getString(R.string.format_date_time));
    String eventTitle=String.format(context.getString(R.string.event_title),context.getString(R.string.app_name), appPickTime);
    return eventTitle;
  }

  public static Date buildEventStartDate(JSONObject order) {
    return DateUtil.parseDate(JSONUtil.getString(order, "pick_time"), "yyyy-MM-dd HH:mm:ss");
  }

  public static Date buildEventEndDate(JSONObject order) {
    Date eventStartDate = buildEventStartDate(order);
    // duration is in minutes. For example, 90 becomes 5400 seconds, so a 14:00 pickup ends at
    // 15:30.
    int reservedTime = Integer.parseInt(JSONUtil.getString(order, "duration"));//min
    reservedTime = reservedTime * 60;//sec
    Calendar calEndDate = Calendar.getInstance();
    calEndDate.setTime(eventStartDate);
    calEndDate.add(Calendar.SECOND, reservedTime);
    return calEndDate.getTime();
  }

  /**
   * The lead defaults to 3600 seconds unless the setting overrides it. If the start is no later
   * than now plus the lead, the alarm is now plus 10 seconds; otherwise it is the start minus the
   * lead. With 3600, a start 30 minutes away gives now plus 10 seconds, and a start 3 hours away
   * gives 2 hours from now.
   */
  public static Date buildAlarmDate(Date eventStartDate,Context context) {
    int ALARM_BEFORE = 3600;
    JSONObject settings = new BundleService(context).loadSettings();
    String sAlarmBefore = JSONUtil.getString(settings, "reservation_alarm_seconds");
    if (!StringUtil.isNullOrEmpty(sAlarmBefore)) {
      ALARM_BEFORE = Integer.parseInt(sAlarmBefore);
    }
    Calendar calCurrent = Calendar.getInstance();
    calCurrent.add(Calendar.SECOND, ALARM_BEFORE);//notify ALARM_BEFORE seconds ahead
    Calendar calAlarm = Calendar.getInstance();
    if (eventStartDate.compareTo(calCurrent.getTime()) < 1) {
      calAlarm.add(Calendar.SECOND, 10);
    } else {
      calAlarm.setTime(eventStartDate);
      calAlarm.add(Calendar.SECOND, -ALARM_BEFORE);//notify ALARM_BEFORE seconds ahead
    }
    return calAlarm.getTime();
  }

  public static int buildReminderBefore(Date eventStartDate,Context context) {
    int ALARM_BEFORE = 3600;
    JSONObject settings = new BundleService(context).loadSettings();
    String sAlarmBefore = JSONUtil.getString(settings, "reservation_alarm_seconds");
    if (!StringUtil.isNullOrEmpty(sAlarmBefore)) {
      ALARM_BEFORE = Integer.parseInt(sAlarmBefore);
    }
    Calendar calCurrent = Calendar.getInstance();
    calCurrent.add(Calendar.SECOND, ALARM_BEFORE);//notify ALARM_BEFORE seconds ahead
    // The result is the lead in whole minutes, 60 by default. Inside the lead window the remaining
    // time is used instead, truncated toward zero, so 25 minutes 40 seconds away gives 25. The cap
    // keeps the result no larger than the configured lead.
    int reminderBeforeMin = ALARM_BEFORE / 60;
    if (eventStartDate.compareTo(calCurrent.getTime()) < 1) {
      Calendar calEventStart = Calendar.getInstance();
      calEventStart.setTime(eventStartDate);
      Calendar calNow = Calendar.getInstance();
      long remainingGap = calEventStart.getTime().getTime() - calNow.getTime().getTime();
      reminderBeforeMin = (int) (remainingGap / (1000 * 60));//to minutes
      if (reminderBeforeMin > ALARM_BEFORE / 60) {
        reminderBeforeMin = ALARM_BEFORE / 60;
      }
    }
    return reminderBeforeMin;
  }
}
