package com.bb.corelib.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Locale;

public class StringUtil {
    /**
     * This field is public and not final, so reassigning it changes every empty check and default
     * in these utilities.
     */
    public static String emptyValue = "";

    /**
     * Check if the given string is a valid email address
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Assign String value as empty string if the input string is null.
     * @return not null string
     */
    public static String getNotNull(String str) {
        return str == null ? emptyValue : str;
    }

    /**
     * Check if a string is null or empty, without trim it
     */
    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only strings do not count as empty here.
        return str == null || emptyValue.equals(str);
    }

    /**
     * Check if a string is null or empty, with trim it
     */
    public static boolean isNullOrEmptyAfterTrimmed(String str) {
        return isNullOrEmpty(trim(str));
    }

    /**
     * Trim String value if it is not null, return original value if its value is null
     * @return if not null, return trimmed string;
     */
    public static String trim(String str) {
        return str == null ? str : str.trim();
    }

    public static boolean equal(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    public static String getURL(String url) {
        url = removeSuffix(url);
        url = removePrefix(url);
        return addPrefix(url);
    }

    /**
     * Recurses once for each trailing slash.
     */
    public static String removeSuffix(String url) {
        if (url == null || url.length() < 1 || !url.endsWith("/")) {
            return url;
        } else {
            return removeSuffix(url.substring(0, url.length() - 1));
        }
    }

    public static String removePrefix(String url) {
        if (url == null || url.length() < 1 || !url.startsWith("/")) {
            return url;
        } else {
            return removePrefix(url.substring(1, url.length()));
        }
    }

    @SuppressLint("DefaultLocale")
    public static String addPrefix(String url) {
        if (url != null
                && !url.toLowerCase().startsWith("http://") && !url.toLowerCase()
                .startsWith("https://")) {
            return "http://" + url;
        } else {
            return url;
        }
    }

    /**
     * Get devices local language
     */
    public static String getLanguage() {
        // Returns only the language code, such as "en", without a region.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Get boolean value from string, return true if string value is not "0" and not empty
     */
    public static boolean getBoolean(String value) {
        // Null counts as true, since neither check matches it. Whitespace-only counts as false,
        // and " 0 " counts as true.
        return !"0".equals(value) && !emptyValue.equals(StringUtil.trim(value));
    }

    /**
     * Get double value from string, return 0 if the string is not a number
     */
    public static double getDouble(String value) {
        double open = 0;
        try {
            // parseDouble accepts surrounding whitespace.
            open = Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        return open;
    }

    /**
     * Get string value from boolean
     * @return "1" if boolean value is true, "0" if false
     */
    public static String fromBoolean(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Get int value from string, return 0 if anything is not correct
     */
    public static int getInt(String value) {
        int prepTime = 0;
        try {
            // Unlike getDouble, surrounding spaces or a decimal point make parsing fail. Null and
            // values outside the int range also give 0.
            prepTime = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return prepTime;
    }

    /**
     * Get long value from string, return 0 if anything is not correct
     */
    public static long getLong(String value) {
        long prepTime = 0;

        try {
            // Null, a decimal point or values outside the long range give 0.
            prepTime = Long.parseLong(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return prepTime;
    }
}
