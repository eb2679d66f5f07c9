/*
 * Date helpers built on Calendar and SimpleDateFormat: shifting a date by hours, minutes or
 * seconds, turning a minute count into a readable hour and minute text, formatting, and parsing.
 * Parse failures are printed and turned into an empty string or null instead of being thrown.
 */
package com.bb.corelib.util;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;

public class DateUtil {

    public static java.util.Date addHours(java.util.Date date, int offset) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        // Uses the 12-hour HOUR field. Calendar is lenient by default, so an overflowing value
        // carries into the later fields, for example 11 plus 3 hours moves past noon or midnight.
        cal.set(java.util.Calendar.HOUR, cal.get(java.util.Calendar.HOUR) + offset);
        return cal.getTime();
    }

    public static java.util.Date addMinutes(java.util.Date date, int offset) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        // Lenient carrying here means 23:30 plus 45 minutes becomes MINUTE 75 and normalizes to
        // 00:15 on the next day.
        cal.set(java.util.Calendar.MINUTE, cal.get(java.util.Calendar.MINUTE) + offset);
        return cal.getTime();
    }

    public static java.util.Date addSeconds(java.util.Date date, int offset) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        cal.set(java.util.Calendar.SECOND, cal.get(java.util.Calendar.SECOND) + offset);
        return cal.getTime();
    }

    /**
     * The unit words come from the caller, so the result can be localized. For example, 135 gives
     * "2 h 15 min" and 120 gives "2 h". Values below 60, including negative ones, take the
     * minutes-only branch.
     */
    public static String minutesToString(int minutes, String strMinute, String strHour) {
        String result = StringUtil.emptyValue;
        if (minutes < 60) {
            result = String.format("%d %s", minutes, strMinute);
        } else {
            int hour = minutes / 60;
            // This is the remainder after whole hours, the same as minutes % 60 for positive
            // input.
            int min = minutes - hour * 60;
            if (min <= 0) {
                result = String.format("%d %s", hour, strHour);
            } else {
                result = String.format("%d %s %d %s", hour, strHour, min, strMinute);
            }
        }
        return result;
    }

    public static String formatDate(java.util.Date date, String format) {
        return DateFormat.format(format, date).toString();
    }

    /**
     * Re-formats a date string from one pattern to another. It returns "" when either pattern is
     * invalid or the input does not parse.
     */
    public static String formatDate(String dateStr, String givenFormat, String resultFormat) {
        String result = "";
        try {
            // Both formatters use the default locale, so month and day names in the patterns
            // follow the device language.
            SimpleDateFormat sdf = new SimpleDateFormat(givenFormat);
            SimpleDateFormat sdf2 = new SimpleDateFormat(resultFormat);
            result = sdf2.format(sdf.parse(dateStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parse date string with given format, return null if any exception occurs.
     */
    public static java.util.Date parseDate(String dateStr, String format) {
        java.util.Date date = null;
        // Null and empty strings skip parsing altogether, so they return null without printing a
        // stack trace.
        if (dateStr != null && dateStr.length() != 0) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                date = sdf.parse(dateStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }

}
