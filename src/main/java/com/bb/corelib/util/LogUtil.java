/*
 * Writes debug log lines tagged with the simple name of the given class, which must be non-null.
 */
package com.bb.corelib.util;

import android.util.Log;

public class LogUtil {

    public static void d(final Class<?> clazz, final String msg) {
        Log.d(clazz.getSimpleName(), msg);
    }
}
